#!/bin/bash
# 资源步骤: 解开 support 库的 AAR, 由 aapt 生成 R 类与 Robolectric 读取的资源包
set -e
cd "$(dirname "$0")/.."
BASE="$(pwd)"
T="${1:-$BASE/target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
RES_ARGS=()
PACKAGES="smc.ng:com.my.xcircle"
for aar in $T/aars/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir=$T/aar-x/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
	fi
	# 测试用的两个 AAR 放入 test-classes
	case "$name" in
		monitor-*|espresso-idling-resource-*) out=$T/test-classes ;;
		*) out=$T/classes ;;
	esac
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d "$out"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		RES_ARGS+=(-S "$dir/res")
	fi
	if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		[ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
	fi
done
aapt package -f -m --auto-add-overlay \
	-J $T/generated-sources/r \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${RES_ARGS[@]}" \
	-I $FRAMEWORK \
	--extra-packages "$PACKAGES" \
	-F $T/resources.ap_
# 已提交的 src/main/java/smc/ng/fristvideo/R.java 由 pom 排除; 同一排除式会作用于每个源目录,
# 故把 aapt 生成的同名文件移到另一路径 (javac 不要求显式源文件的路径与包一致)
mkdir -p $T/generated-sources/r/smc/ng/fristvideo/aapt
mv -f $T/generated-sources/r/smc/ng/fristvideo/R.java $T/generated-sources/r/smc/ng/fristvideo/aapt/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=smc.ng.fristvideo
PROPS
