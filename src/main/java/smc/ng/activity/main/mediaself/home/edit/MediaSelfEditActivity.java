/*
 * Lets a signed-in user upload a local media file with a cover, title, description, category and
 * tags, or edit an existing item passed in as the "content" extra. onCreate sizes the views from
 * the screen width and fetches the categories. The action button validates the form, then either
 * starts the upload runnable on a background thread or sends the metadata directly. The runnable
 * pushes the media and cover over FTP and writes the shared ftpProgress field, which the handler
 * polls every 100 ms, then calls addMediaSelfContent, alterContent or alterAlbum. The deleteFTP
 * flag decides whether uploaded files are removed when the screen is destroyed.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;
import com.ng.custom.view.KeyboardLayout;
import com.ng.custom.view.gridview.TableView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class MediaSelfEditActivity extends Activity {
	
	/**
	 * Handler message codes with the consecutive values 0 to 4, so every switch case in
	 * handleMessage is distinct.
	 */
	private final int
			FTP_CONNECTION_FAILS = 0,
			FTP_CONNECTION_OVER = FTP_CONNECTION_FAILS + 1,
			FTP_PROGRESS_CHANGE = FTP_CONNECTION_FAILS + 2,
			FTP_UPLOAD_FAILS = FTP_CONNECTION_FAILS + 3,
			ADD_MEDIASELF_FAILS = FTP_CONNECTION_FAILS + 4;
	
	/**
	 * Intent extra key for the local media file path; it is read only when no "content" extra is
	 * present, that is, for a new upload.
	 */
	public static final String
			KEY_PATH = "path";
	
	/**
	 * Reports soft keyboard state changes and is asked whether the keyboard is showing, so opening
	 * the photo picker can wait until the keyboard is hidden.
	 */
	private KeyboardLayout
			root;
	
	private ImageView
			coverView;
	
	private ProgressBar
			progressBar;
	
	private TextView
			progressText;
	
	private EditText
			titleEdit,
			describeEdit;
	
	private TextView
			tabText;
	
	private TableView 
			classifyList,
			tabList;
	
	private TextView
			btnAction;
	
	private TextView
			btnEditCover;
	
	private View
			loadding;
	
	/**
	 * The item being edited, taken from the "content" extra; null for a new upload, and its
	 * presence is what sets isEdit.
	 */
	private MediaSelfContent
			info;
	
	/**
	 * localPath is set only for new uploads. mediaPath and coverPath are server paths starting
	 * with "/", set by the upload runnable; the first character is dropped before they are sent in
	 * requests.
	 */
	private String
			localPath,
			mediaPath,
			coverPath;
	
	/**
	 * 1 when the local path ends in "mp4", otherwise 2; sent as the "type" of a new item.
	 */
	private int
			mediaType;
	
	/**
	 * Cropped cover picked in the photo flow, null until one is chosen; a non-null cover makes an
	 * edit go through the upload runnable first.
	 */
	private Bitmap
			cover;
	
	private ClassifyAdapter
			classifyAdapter;
	
	private TabAdapter
			tabAdapter;
	
	/**
	 * Non-null only while the upload runnable is running, so the exit dialog can tell whether a
	 * transfer has to be stopped.
	 */
	private FTPUtils
			ftp;
	
	/**
	 * Upload percent from 0 to 100, written by the upload thread and read on the UI thread; at 100
	 * both files are already on the server, so a retry resends only the metadata.
	 */
	private int
			ftpProgress;
	
	/**
	 * deleteFTP is set true when a metadata request fails or times out and false when one
	 * succeeds; if it is still true in onDestroy, the uploaded files are deleted.
	 */
	private boolean
			isEdit,
			deleteFTP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home_edit);
		
		// Sizes come from the screen width. For a 1080 px width: buttonHeight 108, textWidth 129,
		// editVerticalPadding (int)(108 - 43.2) / 2 = 32, editHorizontalPadding 16.
		int screenWidth = Public.getScreenWidthPixels(this),
				buttonHeight = screenWidth / 10,
				textWidth = (int)(buttonHeight * 1.2),
				editVerticalPadding = (int)(buttonHeight - (screenWidth * 0.04)) / 2,
				editHorizontalPadding = editVerticalPadding / 2;
		
		root = (KeyboardLayout)findViewById(R.id.root);
		root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch(state) {
				case -2://键盘收起后再打开选图页面
					// The tag on btnEditCover is the flag set by the edit-cover click while the
					// keyboard was showing; clearing it means one click opens the picker only
					// once.
					if(btnEditCover.getTag() != null) {
						btnEditCover.setTag(null);
						Intent intent = new Intent(MediaSelfEditActivity.this, PhotoActivity.class);
						intent.putExtra("originator", MediaSelfEditActivity.class.getName());
						// 0.75 matches the cover area below, whose height is 0.75 of the screen
						// width.
						intent.putExtra("tailor_proportion", 0.75);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, 0);
					}
					break;
				}
			}
		});
		
		View top = findViewById(R.id.top);
		// For a 1080 px width the cover area is 810 px high.
		top.getLayoutParams().height = (int)(screenWidth * 0.75);
		coverView = (ImageView)top.findViewById(R.id.poster);
		progressBar = (ProgressBar)top.findViewById(R.id.progress_bar);
		progressBar.getLayoutParams().width = (int)(screenWidth * 0.8);
		progressBar.getLayoutParams().height = screenWidth / 20;
		progressText = (TextView)top.findViewById(R.id.progress_text);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		
		View scrollContent = findViewById(R.id.scroll_content);
		int padding = 20,
			margin = 30;
		scrollContent.setPadding(padding, margin, padding, margin);
		
		// Labels of required fields get a red asterisk appended; the tag label gets none.
		SpannableStringBuilder title = new SpannableStringBuilder("标题"),
				warn = new SpannableStringBuilder("*");
		warn.setSpan(new ForegroundColorSpan(0xffff0000), 0, warn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView titleText = (TextView)scrollContent.findViewById(R.id.title_text);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		titleText.setText(title.append(warn));
		LayoutParams params = (LayoutParams)titleText.getLayoutParams();
		params.width = textWidth;
		params.height = buttonHeight;
		params.bottomMargin = margin;
		
		titleEdit = (EditText)scrollContent.findViewById(R.id.title_edit);
		titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		titleEdit.setHint("20字内");
		titleEdit.setPadding(editHorizontalPadding, 0, editHorizontalPadding, 0);
		params = (LayoutParams)titleEdit.getLayoutParams();
		params.height = buttonHeight;
		params.bottomMargin = margin;
		
		SpannableStringBuilder describe = new SpannableStringBuilder("描述");
		TextView describeText = (TextView)scrollContent.findViewById(R.id.describe_text);
		describeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		describeText.setText(describe.append(warn));
		params = (LayoutParams)describeText.getLayoutParams();
		params.width = textWidth;
		params.height = buttonHeight;
		
		describeEdit = (EditText)scrollContent.findViewById(R.id.describe_edit);
		describeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		describeEdit.setHint("200字内");
		describeEdit.setPadding(editHorizontalPadding, editVerticalPadding, editHorizontalPadding, editVerticalPadding);
		params = (LayoutParams)describeEdit.getLayoutParams();
		params.bottomMargin = margin;
		
		SpannableStringBuilder classify = new SpannableStringBuilder("分类");
		TextView classifyText = (TextView)scrollContent.findViewById(R.id.classify_text);
		classifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		classifyText.setText(classify.append(warn));
		params = (LayoutParams)classifyText.getLayoutParams();
		params.width = textWidth;
		params.height = buttonHeight;
		
		classifyAdapter = new ClassifyAdapter(this, buttonHeight);
		classifyList = (TableView)scrollContent.findViewById(R.id.classify_list);
		classifyList.setHorizontalSpacing(20);
		classifyList.setVerticalSpacing(15);
		classifyList.setNumColumns(3);
		classifyList.setAdapter(classifyAdapter);
		classifyList.setOnItemClickListener(new TableView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Choosing a category replaces the tag grid with that category's tags and passes
				// no preselection.
				classifyAdapter.setCurrentPosition(position);
				tabAdapter.setTabs(classifyAdapter.getItem(position).getTaglist(), null);
			}
		});
		params = (LayoutParams)classifyList.getLayoutParams();
		params.bottomMargin = margin;
		
		tabText = (TextView)scrollContent.findViewById(R.id.tab_text);
		tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		tabText.setText("标签");
		params = (LayoutParams)tabText.getLayoutParams();
		params.width = textWidth;
		params.height = buttonHeight;
		
		tabAdapter = new TabAdapter(this, buttonHeight);
		
		tabList = (TableView)scrollContent.findViewById(R.id.tab_list);
		tabList.setHorizontalSpacing(20);
		tabList.setVerticalSpacing(15);
		tabList.setNumColumns(3);
		tabList.setAdapter(tabAdapter);
		tabList.setOnItemClickListener(new TableView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				tabAdapter.selected(position);
			}
		});
		
		View btnBack = findViewById(R.id.btn_back);
		params = (LayoutParams)btnBack.getLayoutParams();
		params.width = buttonHeight;
		params.height = buttonHeight;
		params.setMargins(20, 0, 0, 20);
		btnBack.setOnClickListener(onClickListener);
		
		btnAction = (TextView)findViewById(R.id.btn_action);
		btnAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26pt);
		params = (LayoutParams)btnAction.getLayoutParams();
		params.width = (int)(buttonHeight * 1.5);
		params.height = buttonHeight;
		params.setMargins(0, 0, 20, 20);
		btnAction.setOnClickListener(onClickListener);
		
		btnEditCover = (TextView)findViewById(R.id.btn_edit_cover);
		params = (LayoutParams)btnEditCover.getLayoutParams();
		// For a 1080 px width the button is 253 px wide and (int)(253 * 0.3333) = 84 px high.
		params.width = (int)(Public.getScreenWidthPixels(this) * 0.234375);
		params.height = (int)(params.width * 0.3333);
		btnEditCover.setLayoutParams(params);
		btnEditCover.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		btnEditCover.setText("编辑封面");
		btnEditCover.setOnClickListener(onClickListener);
		
		loadding = findViewById(R.id.loadding);
		params = (LayoutParams)loadding.getLayoutParams();
		params.width = screenWidth / 5;
		params.height = params.width;
		
		//控件 END
		
		info = (MediaSelfContent)getIntent().getSerializableExtra("content");
		// Edit mode: type 3 is treated as an album, which shows imgpath and albumname; every other
		// type shows visitPath and name.
		if(info != null) {
			QLAsyncImage asyncImage = new QLAsyncImage(this);
			String url;
			switch(info.getType()) {
			case 3://专辑
				url = Public._addParamsToImageUrl(info.getImgpath(), screenWidth, 0);
				titleEdit.setText(info.getAlbumname());
				break;
			default:
				url = Public._addParamsToImageUrl(info.getVisitPath(), screenWidth, 0);
				titleEdit.setText(info.getName());
				break;
			}
			asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap != null) coverView.setImageBitmap(bitmap);
				}
			});
			describeEdit.setText(info.getDescription());
			isEdit = true;
		} else {
			// New upload: only the media path is read, and the cover stays null until one is
			// picked, which the submit check requires.
			localPath = getIntent().getStringExtra(KEY_PATH);
		}
		
		if(isEdit) {
			btnAction.setText("编辑");
		} else {
			btnAction.setText("上传");
		}
		
		// Asynchronous; the category and tag grids stay empty until the reply arrives.
		getClassify();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		cover = PhotoTailorActivity.tailorBitmap();
		coverView.setImageBitmap(cover);
	}
	
	@Override
	protected void onDestroy() {
		if(cover != null) {
			cover.recycle();
			cover = null;
		}
		// True only after a metadata request failed with files already uploaded, so those server
		// files are removed.
		if(deleteFTP) Public.deleteFTPFile(mediaPath, coverPath);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and opens the exit dialog; other keys go to the default
		// handling.
		boolean back = true;
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog();
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
	
	private void showDialog() {
		// The dialog is shown before its content view is replaced with the layout built below.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		
		int screenWidth = Public.getScreenWidthPixels(this),
				dialogWidth = (int)(screenWidth * 0.8);
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(0xffffffff);
		
		TextView titleText = new TextView(this);
		// Ids 100 and 101 are what the BELOW and RIGHT_OF rules of the two buttons refer to.
		titleText.setId(100);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		titleText.setTextColor(0xff000000);
		titleText.setText("是否退出！");
		root.addView(titleText);
		
		TextView confirm = new TextView(this);
		confirm.setId(101);
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		confirm.setTextColor(0xff000000);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// During a transfer, confirm does not exit: it stops the transfer on a separate
				// thread so the network call stays off the UI thread, unlocks the form, resets
				// progress and closes the dialog.
				if(ftp != null && ftp.isTransfering()) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								ftp.stopTransfer();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					setEnabled(true);
					ftpProgress = 0;
					dialog.dismiss();
				} else {
					// Progress 100 with deleteFTP set means both files are on the server but no
					// record was saved, so they are deleted before finishing.
					if(100 == ftpProgress && deleteFTP) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								FTPUtils ftp = new FTPUtils();
								try {
									if(ftp.login("upload.example", 21, "<FTP_USERNAME>", "<FTP_PASSWORD>")) {
										ftp.deleteFile(mediaPath);
										ftp.deleteFile(coverPath);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					finish();
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogWidth / 2, screenWidth / 10);
		params.addRule(RelativeLayout.BELOW, 100);
		confirm.setLayoutParams(params);
		root.addView(confirm);
		
		TextView cancel = new TextView(this);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		cancel.setTextColor(0xff000000);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		params = new RelativeLayout.LayoutParams(dialogWidth / 2, screenWidth / 10);
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.RIGHT_OF, 101);
		cancel.setLayoutParams(params);
		root.addView(cancel);
		
		dialog.setContentView(root, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
	}
	
	/**
	 * false locks the form and starts progress polling; true unlocks it and cancels any pending
	 * poll.
	 */
	private void setEnabled(boolean isEnabled) {
		btnEditCover.setEnabled(isEnabled);
		titleEdit.setEnabled(isEnabled);
		describeEdit.setEnabled(isEnabled);
		classifyList.setEnabled(isEnabled);
		tabList.setEnabled(isEnabled);
		btnAction.setEnabled(isEnabled);
		if(isEnabled) {
			progressBar.setVisibility(View.INVISIBLE);
			progressText.setVisibility(View.INVISIBLE);
			handler.removeMessages(FTP_PROGRESS_CHANGE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(FTP_PROGRESS_CHANGE);
		}
	}
	
	/**
	 * Fetches categories; the list is read from the "jsonObject" field, defaulting to "[]". An
	 * empty list leaves both grids unchanged, and the tag label is made visible only when the list
	 * is not empty.
	 */
	private void getClassify() {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取分类");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/getContentCategoryList.to"));
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				if(null != reply.getReplyMsgAsString()) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(null != jsonObj) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
						List<MediaSelfClassify> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<MediaSelfClassify>>() {}.getType());
						if(!list.isEmpty()) {
							if(info != null) {
								// In edit mode the position current after setClassifys(list,
								// category) decides which category's tags are shown, with the
								// item's own tags passed as the selection.
								classifyAdapter.setClassifys(list, info.getCategory());
								tabAdapter.setTabs(list.get(classifyAdapter.getCurrentPosition()).getTaglist(), info.getTags());
							} else {
								classifyAdapter.setClassifys(list);
								tabAdapter.setTabs(list.get(0).getTaglist(), null);
							}
							tabText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Runs on a background thread. It uploads the media (new items only) and then the cover, and
	 * on success sends the metadata request; on failure it posts a handler message and deletes
	 * whatever was uploaded.
	 */
	private Runnable upload = new Runnable() {
		
		// Byte counts for progress: totalSize starts as the cover size and gains the media size on
		// its first chunk; mediaSize stays 0 in edit mode.
		private long
				mediaSize,
				totalSize;
		
		@Override
		public void run() {
			ftp = new FTPUtils();
			// One name stem, user id + current millis + a random 0 to 999, is shared by the media
			// and cover files, and each goes into a yyyyMMdd folder.
			String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(Public.currentTimeMillis())),
					name = UserManager.getInstance().getUserId() + "" + Public.currentTimeMillis() 
							+ new Random().nextInt(1000),
					dir;
			try {
				if(Public.loginFTP(ftp)) {
					// Hides the loading view and locks the form, which starts progress polling.
					handler.sendEmptyMessage(FTP_CONNECTION_OVER);
					byte[] coverData = Public.bitmapToBytes(cover);
					totalSize = coverData.length;
					FTPUtils.RESULT result = FTPUtils.RESULT.TRANSFER_DONE;
					
					// In edit mode the media upload is skipped and result stays TRANSFER_DONE, so
					// the cover upload still runs.
					if(!isEdit) {
						dir = "/s/" + date;
						// Any path not ending in "mp4" is treated as type 2 and stored with an
						// .mp3 name.
						mediaType = localPath.endsWith("mp4") ? 1 : 2;
						String mediaName = name + (1 == mediaType ? ".mp4" : ".mp3");
						mediaPath = dir + "/" + mediaName;
						result = ftp.upload(dir, localPath, mediaName, new FTPUtils.FTPDataTransferListener() {
							
							@Override
							public void transferred(int writtenBytes, long transferredSize, long fileSize) {
								if(writtenBytes == transferredSize) {//首个数据块时计入媒体文件大小
									totalSize += fileSize;
									mediaSize = fileSize;
								}
								// Example: cover 200 KB, media 800 KB, so totalSize is 1000 KB;
								// after 400 KB of media ftpProgress is 40.
								ftpProgress = (int)(((double)transferredSize / totalSize) * 100);
							}
						});
					}
					
					if(FTPUtils.RESULT.TRANSFER_DONE == result) {
						dir = "/logo/" + date;
						String coverName = name + ".jpg";
						coverPath = dir + "/" + coverName;
						result = ftp.upload(dir, new ByteArrayInputStream(coverData), coverName, new FTPUtils.FTPDataTransferListener() {
							
							@Override
							public void transferred(int writtenBytes, long transferredSize, long fileSize) {
								// Continues from the media bytes: with 800 of 1000 KB done and 100
								// KB of cover sent, ftpProgress is 90. In edit mode it runs from 0
								// to 100 over the cover alone.
								ftpProgress = (int)(((double)(mediaSize + transferredSize) / totalSize) * 100);
							}
						});
						if(FTPUtils.RESULT.TRANSFER_DONE == result) {
							// The metadata request is started from this background thread; stored
							// paths have the leading "/" dropped.
							if(isEdit) {
								switch(info.getType()) {
								case 3:
									info.setImgpath(coverPath.substring(1));
									alterAlbum();
									break;
								default:
									info.setVisitPath(coverPath.substring(1));
									// Stored as width*height, for example "600*800".
									info.setDpFileSize(cover.getWidth() + "*" + cover.getHeight());
									alterContent();
									break;
								}
							} else {
								addMediaSelfContent();
							}
						} else {
							// Only TRANSFER_FAILURE shows a message; any other result that is not
							// done just deletes the files.
							if(FTPUtils.RESULT.TRANSFER_FAILURE == result) handler.sendEmptyMessage(FTP_UPLOAD_FAILS);
							ftp.deleteFile(mediaPath);
							ftp.deleteFile(coverPath);
						}
					} else {
						if(FTPUtils.RESULT.TRANSFER_FAILURE == result) handler.sendEmptyMessage(FTP_UPLOAD_FAILS);
						ftp.deleteFile(mediaPath);
					}
				} else {
					handler.sendEmptyMessage(FTP_CONNECTION_FAILS);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FTP_CONNECTION_FAILS);
				if(ftp.isConnected()) {
					try {
						ftp.deleteFile(mediaPath);
						ftp.deleteFile(coverPath);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			} finally {
				try {
					// Clearing ftp afterwards is what tells the exit dialog that no transfer is
					// running.
					ftp.disconnect();
					ftp = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Falls through on purpose so the loading view is hidden on failure too; the check
			// below keeps the form unlocked in that case.
			case FTP_CONNECTION_FAILS:
				Toast.makeText(MediaSelfEditActivity.this, "无法连接到服务器，请稍后再试！", Toast.LENGTH_SHORT).show();
				setEnabled(true);
			case FTP_CONNECTION_OVER:
				loadding.setVisibility(View.INVISIBLE);
				if(msg.what != FTP_CONNECTION_FAILS) setEnabled(false);
				break;
			case FTP_PROGRESS_CHANGE:
				// Reschedules itself every 100 ms until progress reaches 100; setEnabled(true)
				// cancels a pending poll.
				progressBar.setProgress(ftpProgress);
				if(ftpProgress < 100) {
					progressText.setText("上传中 " + ftpProgress + "%");
					sendEmptyMessageDelayed(FTP_PROGRESS_CHANGE, 100);
				} else {
					progressText.setText("上传完成!");
				}
				break;
			case FTP_UPLOAD_FAILS:
				Toast.makeText(MediaSelfEditActivity.this, "文件上传失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				setEnabled(true);
				break;
			case ADD_MEDIASELF_FAILS:
				// Also the timeout path: each metadata method posts this message delayed and
				// removes it when a reply arrives. deleteFTP set here means the files are deleted
				// on destroy unless a retry succeeds, and ftpProgress staying at 100 makes that
				// retry send only the metadata.
				if(isEdit) {
					Toast.makeText(MediaSelfEditActivity.this, "修改自媒体失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MediaSelfEditActivity.this, "添加自媒体失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				loadding.setVisibility(View.INVISIBLE);
				btnAction.setEnabled(true);
				deleteFTP = true;
				break;
			}
		}
	};
	
	/**
	 * Creates the new item from the form and the uploaded paths; it must run after the upload
	 * runnable has set coverPath, mediaPath and mediaType.
	 */
	private void addMediaSelfContent() {
		final int userId = UserManager.getInstance().getLoginedUserInfo().getId();
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", userId);
		entity.put("name", titleEdit.getText());
		entity.put("description", describeEdit.getText());
		entity.put("category", classifyAdapter.getItem(classifyAdapter.getCurrentPosition()).getId());
		entity.put("tags", tabAdapter.getTabs());
		entity.put("imgPath", coverPath.substring(1));
		entity.put("mediaPath", mediaPath.substring(1));
		entity.put("type", mediaType);
		entity.put("status", "1");
		
		// The request times out after 20000 ms, and the delayed failure message at 21000 ms covers
		// the case where no reply comes at all.
		int timeOutCounter = 20000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setName("添加自媒体内容");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/addOgiVideo.to"));
		httpUtil.setEntity(entity);
		httpUtil.setConnectionTimeOut(timeOutCounter);//设置超时时间
		httpUtil.setUseCache(false);//不使用缓存
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// Any reply cancels the timeout message; a failed reply posts the message again
				// right away.
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				
				boolean error = true;
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (null != jsonObj) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(null != jsonObj) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"), null);
						if ("success".equals(jsonStr)) {
							error = false;
							// Clearing deleteFTP keeps the uploaded files; the home screen is
							// opened with the "upload" flag.
							deleteFTP = false;
							Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
							intent.putExtra("visitor", false);
							intent.putExtra("media_self_id", userId);
							intent.putExtra("upload", true);
							startActivity(intent);
						}
					}
				}
				
				if(error) handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, timeOutCounter + 1000);
		// Posted so the loading view is changed on the UI thread even when this runs on the upload
		// thread.
		loadding.post(new Runnable() {

			@Override
			public void run() {
				loadding.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Sends the text fields already copied into info by the click handler. On success it goes on
	 * to alterCover when a new cover exists; otherwise it opens the home screen with the updated
	 * item.
	 */
	private void alterContent() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", info.getId());
		entity.put("contentType", info.getType());
		entity.put("category", info.getCategory());
		entity.put("name", info.getName());
		entity.put("description", info.getDescription());
		entity.put("tags", info.getTags());
		
		int timeOutCounter = 20000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setName("修改自媒体内容");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/editOgiInfo.to"));
		httpUtil.setEntity(entity);
		httpUtil.setConnectionTimeOut(timeOutCounter);//设置超时时间
		httpUtil.setUseCache(false);//不使用缓存
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				
				boolean error = true;
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (null != jsonObj) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(null != jsonObj) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						if ("success".equals(jsonStr)) {
							error = false;
							if(cover != null) {
								// alterCover sends its own request with its own timeout, and it is
								// alterCover that clears deleteFTP.
								alterCover();
							} else {
								Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("content", info);
								intent.putExtra("action_type", 1);
								startActivity(intent);
							}
						}
					}
				}
				
				if(error) handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, timeOutCounter + 1000);
		loadding.post(new Runnable() {
			
			@Override
			public void run() {
				loadding.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Sends the visitPath and dpFileSize that the upload runnable stored in info; on success the
	 * server's visitPath replaces the one in info before the home screen opens.
	 */
	private void alterCover() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", info.getId());
		entity.put("contentType", info.getType());
		entity.put("dpFileSize", info.getDpFileSize());
		entity.put("filePath", info.getVisitPath());
		
		int timeOutCounter = 20000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setName("修改封面");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/editOgiPicture.to"));
		httpUtil.setEntity(entity);
		httpUtil.setConnectionTimeOut(timeOutCounter);//设置超时时间
		httpUtil.setUseCache(false);//不使用缓存
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				
				boolean error = true;
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (null != jsonObj) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(null != jsonObj) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						if ("success".equals(jsonStr)) {
							error = false;
							deleteFTP = false;
							info.setVisitPath(QLJsonUtil.doString(jsonObj.get("visitPath"), ""));
							Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", info);
							intent.putExtra("action_type", 1);
							startActivity(intent);
						}
					}
				}
				
				if(error) handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, timeOutCounter + 1000);
	}
	
	/**
	 * Album edit (type 3) sends name, description, cover path and category, but no tags; on
	 * success the server's imgPath replaces the one in info.
	 */
	private void alterAlbum() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", info.getId());
		entity.put("albumName", info.getAlbumname());
		entity.put("description", info.getDescription());
		entity.put("imgPath", info.getImgpath());
		entity.put("category", info.getCategory());
		
		int timeOutCounter = 20000;
		QLHttpUtil httpUtil = new SMCHttpPost(this);
		httpUtil.setName("修改自媒体专辑");
		httpUtil.setUrl(Public._getUrl("/topic-service/original/editAlbum.to"));
		httpUtil.setEntity(entity);
		httpUtil.setConnectionTimeOut(timeOutCounter);//设置超时时间
		httpUtil.setUseCache(false);//不使用缓存
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				handler.removeMessages(ADD_MEDIASELF_FAILS);
				
				boolean error = true;
				JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (null != jsonObj) {
					jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
					if(null != jsonObj) {
						String jsonStr = QLJsonUtil.doString(jsonObj.get("result"));
						// This endpoint's success is matched against that literal text, not
						// "success".
						if ("修改成功".equals(jsonStr)) {
							error = false;
							deleteFTP = false;
							info.setImgpath(QLJsonUtil.doString(jsonObj.get("imgPath"), ""));
							Intent intent = new Intent(MediaSelfEditActivity.this, MediaSelfHomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("content", info);
							intent.putExtra("action_type", 1);
							startActivity(intent);
						}
					}
				}
				
				if(error) handler.sendEmptyMessage(ADD_MEDIASELF_FAILS);
			}
		});
		handler.sendEmptyMessageDelayed(ADD_MEDIASELF_FAILS, timeOutCounter + 1000);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_back:
				showDialog();
				break;
			case R.id.btn_edit_cover:
				// With the keyboard showing, the tag is set and the keyboard is toggled off; the
				// keyboard listener then opens the picker once the keyboard is hidden.
				if(root.isShowKeybord()) {
					btnEditCover.setTag(1);
					((InputMethodManager)MediaSelfEditActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Intent intent = new Intent(MediaSelfEditActivity.this, PhotoActivity.class);
					intent.putExtra("originator", MediaSelfEditActivity.class.getName());
					intent.putExtra("tailor_proportion", 0.75);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, 0);
				}
				break;
			case R.id.btn_action:
				
				// Submitting needs a logged-in user; without one the login screen opens and
				// nothing is sent.
				UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				if (null == user) {
					Toast.makeText(MediaSelfEditActivity.this, "请登录手机账户后，再发表图文...", 0).show();
					startActivity(new Intent(MediaSelfEditActivity.this, MyLoginActivity.class));
					return;
				} else {

					//登录类型为 1 且未绑定时先进入绑定页面
					if (1 == user.getLoginType() && !user.isBinding()) {
						Intent intent = new Intent(MediaSelfEditActivity.this, BindDialogShow.class);
						startActivity(intent);
						return;
					}
				}
				
				// Progress 100 means an earlier attempt uploaded both files but its metadata
				// request failed, so only the metadata is resent.
				if(100 == ftpProgress) {
					loadding.setVisibility(View.VISIBLE);
					btnAction.setEnabled(false);
					if(isEdit) {
						switch(info.getType()) {
						case 3:
							alterAlbum();
							break;
						default :
							alterContent();
							break;
						}
					} else {
						addMediaSelfContent();
					}
				} else {
					// Checks run in order: cover (new uploads only), title, title sensitive words,
					// description, description sensitive words, categories loaded. Only the first
					// failure is shown.
					if(cover == null && !isEdit) {//新上传必须选择封面
						Toast.makeText(MediaSelfEditActivity.this, "封面不能为空！", Toast.LENGTH_SHORT).show();
					} else if(TextUtils.isEmpty(titleEdit.getText().toString())) {
						Toast.makeText(MediaSelfEditActivity.this, "标题不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						String badWord = Public.checkSensitiveWord(MediaSelfEditActivity.this, titleEdit.getText().toString());
						if(badWord != null) {
							Toast.makeText(MediaSelfEditActivity.this, "您所输入的标题含敏感字\"" + badWord + "\"请修改", Toast.LENGTH_SHORT).show();
						} else if(TextUtils.isEmpty(describeEdit.getText().toString())) {
							Toast.makeText(MediaSelfEditActivity.this, "描述不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							badWord = Public.checkSensitiveWord(MediaSelfEditActivity.this, describeEdit.getText().toString());
							if(badWord != null) {
								Toast.makeText(MediaSelfEditActivity.this, "您所输入的描述含敏感字\"" + badWord + "\"请修改", Toast.LENGTH_SHORT).show();
							} else if(classifyAdapter.getCount() == 0) {
								Toast.makeText(MediaSelfEditActivity.this, "分类不能为空！", Toast.LENGTH_SHORT).show();
							} else {
								
								loadding.setVisibility(View.VISIBLE);
								// Form values are copied into info before any request. With a new
								// cover the upload runs first and calls the alter method itself;
								// otherwise the metadata is sent directly.
								if(isEdit) {
									if(3 == info.getType()) {
										info.setAlbumname(titleEdit.getText().toString());
									} else {
										info.setName(titleEdit.getText().toString());
										info.setTags(tabAdapter.getTabs());
									}
									info.setDescription(describeEdit.getText().toString());
									info.setCategory(classifyAdapter.getItem(classifyAdapter.getCurrentPosition()).getId());
									if(cover != null) {
										new Thread(upload).start();
										return;
									} else {
										if(3 == info.getType()) {
											alterAlbum();
										} else {
											alterContent();
										}
									}
								} else {
									// New uploads always go through the runnable, which uploads
									// both files before creating the record.
									new Thread(upload).start();
								}
							}
						}
					}
				}
				break;
			}
		}
	};
}
