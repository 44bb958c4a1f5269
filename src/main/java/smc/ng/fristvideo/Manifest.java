package smc.ng.fristvideo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Mirrors the custom permission declared in the app manifest. Change the manifest, not this
     * generated constant.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="smc.ng.fristvideo.permission.JPUSH_MESSAGE";
    }
}
