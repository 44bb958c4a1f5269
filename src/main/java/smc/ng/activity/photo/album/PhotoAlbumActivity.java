/*
 * Album browser: a background thread queries MediaStore for JPEG and PNG images, groups them by
 * parent folder name, and posts the result to a folder list in a sliding drawer and to a photo
 * grid. Both adapters share one NativeImageLoader, which is recycled in onDestroy. Choosing a
 * folder stores its index, then disables and closes the drawer, and the close listener refills the
 * grid. Tapping a photo opens PhotoTailorActivity with the path plus the "originator" and
 * TAILOR_PROPORTION extras this activity received.
 */
package smc.ng.activity.photo.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ng.custom.util.image.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.fristvideo.R;

public class PhotoAlbumActivity extends Activity {

	private FolderAdapter folderAdapter;
	private PhotoAdapter photoAdapter;
	private NativeImageLoader imageLoader;
	private View btnClose;
	private SlidingDrawer slidingDrawer;
	private ListView folderList;
	//文件夹选择position
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageLoader = new NativeImageLoader();
		setContentView(R.layout.activity_photo_album);
		
		// The top bar height is a tenth of screen width, e.g. 108 px on a 1080 px screen; the
		// grid's bottom margin and the drawer title height reuse it.
		int topHeight = Public.getScreenWidthPixels(this)/10;
		
		//top bar 
		View topView = findViewById(R.id.top);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topView.getLayoutParams();
		params.height = topHeight;
		
		TextView text = (TextView)topView.findViewById(R.id.btn_back);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		text.setText("取消");
		text.setOnClickListener(OnClickListener);
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.leftMargin = 20;
		
		text = (TextView)topView.findViewById(R.id.title);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("相册");
		
		GridView grid = (GridView)findViewById(R.id.photo_list);
		grid.setHorizontalSpacing(20);
		grid.setVerticalSpacing(20);
		
		photoAdapter = new PhotoAdapter(this,imageLoader);
		grid.setAdapter(photoAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this,PhotoTailorActivity.class);
				intent.putExtra(PhotoActivity.PHOTO_PATH, photoAdapter.getItem(position));
				intent.putExtra("originator",getIntent().getStringExtra("originator"));
				intent.putExtra(PhotoActivity.TAILOR_PROPORTION, getIntent().getDoubleExtra(PhotoActivity.TAILOR_PROPORTION,-1f));
				startActivity(intent);
			}
		});
		
		params = (RelativeLayout.LayoutParams) grid.getLayoutParams();
		params.bottomMargin = topHeight;
		
		btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(OnClickListener);
		
		slidingDrawer = (SlidingDrawer)findViewById(R.id.sliding_drawer);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				btnClose.setVisibility(View.VISIBLE);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// A disabled drawer marks a close that followed a folder pick; closing through
				// btn_close leaves it enabled, so the grid keeps its photos. Entry 0 is the
				// all-images group and rebuilds the full list, while any other index shows only
				// that folder's paths.
				if(!slidingDrawer.isEnabled()){
					if(position==0){
						photoAdapter.setPaths(folderAdapter.getAllPath());
					}else{
						photoAdapter.setPaths(folderAdapter.getItem(position).getPaths());
					}
				}
				btnClose.setVisibility(View.INVISIBLE);
			}
		});
		
		ViewGroup.LayoutParams drawerParams = slidingDrawer.getLayoutParams();
		// The drawer takes 80% of screen height, e.g. 1536 px on a 1920 px tall screen.
		drawerParams.height = (int) (Public.getScreenHeightPixels(this)*0.8);
		
		text = (TextView)findViewById(R.id.btn_file);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		text.setText("相册管理器");
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) text.getLayoutParams();
		params2.height = topHeight;
		
		folderList = (ListView)findViewById(R.id.folder_list);
		folderAdapter = new FolderAdapter(this,imageLoader);
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoAlbumActivity.this.position = position;
				slidingDrawer.animateClose();
				// Disabling the drawer is the signal the close listener reads to swap the grid
				// contents.
				slidingDrawer.setEnabled(false);
			}
		});
		
		// MediaStore queries and file size checks run off the UI thread; results reach the
		// adapters only through folderList.post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//使用map保存图片路径和相册的对应关系
				HashMap<String, ArrayList<String>> mGruopMap = new HashMap<String, ArrayList<String>>();
				String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +MediaStore.Images.Media.MIME_TYPE + "=?";
				String[] selectionArgs = new String[]{"image/jpeg","image/png"};
				
				//最新一张照片路径
				String newPath = pigeonhole(MediaStore.Images.Media.INTERNAL_CONTENT_URI, selection, selectionArgs, mGruopMap);
				//判断sd卡是否存在,存在就找
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// The internal and external queries fill one shared map, but newPath keeps
					// only the external result when storage is mounted.
					newPath = pigeonhole(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, mGruopMap);
				}
				
				final ArrayList<PhotoFolder> photoFolders = new ArrayList<PhotoFolder>();
				//第一组为所有图片，只放最新一张照片的路径
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(newPath);
				photoFolders.add(new PhotoFolder(null, paths));
				//添加各个分组
				Iterator<Map.Entry<String, ArrayList<String>>> it = mGruopMap.entrySet().iterator();
				// count adds up the sizes of the grouped folders, so it covers only files that
				// passed the size check; folder order after entry 0 follows HashMap iteration and
				// is not sorted.
				int count = 0;
				while(it.hasNext()){
					Map.Entry<String, ArrayList<String>> entry = it.next();
					count += entry.getValue().size();
					photoFolders.add(new PhotoFolder(entry.getKey()+"("+entry.getValue().size()+")", entry.getValue()));
				}
				//所有图片分组，写入图片个数
				photoFolders.get(0).setFolderName("所有图片("+count+")");
				//到ui线程
				folderList.post(new Runnable() {
					@Override
					public void run() {
						// Both adapters are updated on the UI thread, folders first, because the
						// grid's list comes from folderAdapter.getAllPath.
						folderAdapter.setPhotoFolders(photoFolders);
						photoAdapter.setPaths(folderAdapter.getAllPath());
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		imageLoader.recycle();
		super.onDestroy();
	}

	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_close:
				slidingDrawer.animateClose();
				break;
			}
		}
	};
	
	/**
	 * 分类照片
	 * @return 				新照片路径
	 */
	private String pigeonhole(Uri uri, String selection, String[] selectionArgs,
			HashMap<String, ArrayList<String>> mGruopMap){
		String newPath = null;
		// Rows come sorted by DATE_MODIFIED ascending, so the last path read is the most recently
		// modified one.
		Cursor mCursor = getContentResolver().query(uri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
		while (mCursor.moveToNext()) {
			//路径
			String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// newPath takes every row, including rows that fail the size check below.
			newPath = path;
			//是否存在
			File file = new File(path);
			// File.length() is 0 for missing or empty files, so those are left out of every group.
			if(file.length()>0){
				//获取相册名称
				String parentName = file.getParentFile().getName();
				//是否存在该分组
				if(mGruopMap.containsKey(parentName)){
					// Groups are keyed by the directory name alone, so directories with the same
					// name in different places share one group.
					mGruopMap.get(parentName).add(path);
				}else{
					//新建一组
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(path);
					mGruopMap.put(parentName, paths);
				}
			}
		}
		mCursor.close();
		return newPath;
	}
}
