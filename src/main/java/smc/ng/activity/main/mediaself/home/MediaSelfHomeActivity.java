/*
 * Shows a media account's profile header and a tabbed pager of its content, loaded asynchronously
 * by the id passed in the intent. onCreate builds the views first, then fills the header and the
 * five count-labelled tabs in a callback once the account info arrives. The subscribe button flips
 * its label at once and restores it if the server call fails. onNewIntent receives delete or alter
 * actions on one content item and applies them to the all-content page and to the page for that
 * item's type, adjusting the tab counts on delete. The shared VideoPlayer is released on tab
 * change and destroy, and paused on pause.
 */
package smc.ng.activity.main.mediaself.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;

public class MediaSelfHomeActivity extends FragmentActivity{

	/**
	 * Intent extra keys; KEY_CONTENT carries a serialized MediaSelfContent for onNewIntent, and
	 * KEY_UPLOAD makes back navigation return to MainActivity.
	 */
	public static final String KEY_MEDIA_ID = "media_self_id";
	public static final String KEY_VISITOR = "visitor";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_UPLOAD = "upload";
	
	/**
	 * Null until the info request succeeds; the click and new-intent handlers read it.
	 */
	private MediaSelfInfo mediaSelfInfo;
	
	private ImageView mediaPortrait;
	private ImageView mediaCertification;
	private TextView mediaName;
	private TextView mediaWords;
	private TextView subscriptionCount;
	private TextView btnSubscription;
	
	private GestureViewPager viewPager;
	private MediaSelfHomePageAdapter pageAdapter;
	private TabPageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediaself_home);
		// A missing id defaults to 0 and a missing visitor flag to true.
		int userId = getIntent().getIntExtra(KEY_MEDIA_ID, 0);
		initView(userId,getIntent().getBooleanExtra(KEY_VISITOR, true));
		Public.getMediaSelfInfo(this, userId,
				UserManager.getInstance().getLoginedUserInfo(),
				new Listener<Boolean, MediaSelfInfo>() {
					@Override
					public void onCallBack(Boolean status, MediaSelfInfo reply) {
						if (status) {
							mediaSelfInfo = reply;
							if(!TextUtils.isEmpty(mediaSelfInfo.getHeadImg())){
								final QLAsyncImage asyncImage = new QLAsyncImage(MediaSelfHomeActivity.this);
								// Requests the portrait scaled to 8.8% of screen width, e.g. 63 px
								// on a 720 px screen, and draws it clipped to a circle.
								asyncImage.loadImage(Public._addParamsToImageUrl(mediaSelfInfo.getHeadImg(),(int)(Public.getScreenWidthPixels(MediaSelfHomeActivity.this)*0.088),0), new QLAsyncImage.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bitmap, String imageUrl) {
										if(bitmap != null){
											mediaPortrait.setImageBitmap(Public.drawCircleBitmap(bitmap));
										}
										// Releases the loader once this single image is delivered,
										// whether or not a bitmap came back.
										asyncImage.release();
									}
								});
							}
							
							Public.setCertificationIcon(mediaCertification, mediaSelfInfo.getAuthName());
							mediaName.setText(mediaSelfInfo.getName());
							mediaWords.setText(mediaSelfInfo.getDescription());
							pageAdapter.setMediaSelfInfo(mediaSelfInfo);
							float count = mediaSelfInfo.getFollowCount();
							subscriptionCount.setVisibility(View.VISIBLE);
							// Large counts show one decimal in units of ten thousand: 123456
							// becomes 123456/1000 = 123, then 123/10 = 12.3.
							if(count > 9999){
								count = ((int)count)/1000;
								count = ((float)count)/10;
								subscriptionCount.setText(count+"万人订阅");
							}else{
								subscriptionCount.setText(((int)count)+"人订阅");
							}
							// The subscribe button stays hidden when the account is the logged-in
							// user's own.
							if(mediaSelfInfo.getId() != UserManager.getInstance().getUserId()){
								if(mediaSelfInfo.getIsFollow() == 0)
									btnSubscription.setText("+订阅");
								else
									btnSubscription.setText("-退订");
								btnSubscription.setVisibility(View.VISIBLE);
							}
							// Tab order fixes the indices used later: 0 all, 1 video, 2
							// image-text, 3 audio, 4 album.
							pageAdapter.addClassify(mediaSelfInfo.getContentCount()+"\n全部");
							pageAdapter.addClassify(mediaSelfInfo.getMediaCount()+"\n视频");
							pageAdapter.addClassify(mediaSelfInfo.getImgAndTextCount()+"\n图文");
							pageAdapter.addClassify(mediaSelfInfo.getAudioCount()+"\n音频");
							pageAdapter.addClassify(mediaSelfInfo.getAlbumCount()+"\n专辑");
							pageAdapter.notifyDataSetChanged();
							// The indicator builds its tabs from the adapter, so it is refreshed
							// after the adapter.
							indicator.notifyDataSetChanged();
						}
					}
				});
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// When the page was opened after an upload, back returns to the existing
				// MainActivity, clearing activities above it, instead of just finishing.
				if(getIntent().getBooleanExtra(KEY_UPLOAD, false)){
					Intent intent = new Intent(MediaSelfHomeActivity.this,MainActivity.class); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					finish();
				}
				break;
			case R.id.btn_subscription:
				final UserInfo user = UserManager.getInstance().getLoginedUserInfo();
				if(user != null){
					// The label flips before the request so the user sees the change immediately.
					final boolean subscribe;
					if(1 == mediaSelfInfo.getIsFollow()){
						btnSubscription.setText("+订阅");
						subscribe = false;
					}else{
						btnSubscription.setText("-退订");
						subscribe = true;
					}
					Public.subscribeMediaSelf(MediaSelfHomeActivity.this, subscribe, user, mediaSelfInfo.getId(), new Listener<Boolean, Void>() {
						@Override
						public void onCallBack(Boolean status, Void reply) {
							// isFollow is only updated on success, so here it still tells which
							// action was sent; on failure the previous label is restored.
							if(1 == mediaSelfInfo.getIsFollow()){
								if(status){
									mediaSelfInfo.setIsFollow(0);
									Toast.makeText(MediaSelfHomeActivity.this, "退订\""+mediaSelfInfo.getName()+"\"成功!", Toast.LENGTH_SHORT).show();
								}else{
									btnSubscription.setText("-退订");
									Toast.makeText(MediaSelfHomeActivity.this, "退订\""+mediaSelfInfo.getName()+"\"失败!", Toast.LENGTH_SHORT).show();
								}
							}else{
								if(status){
									mediaSelfInfo.setIsFollow(1);
									Toast.makeText(MediaSelfHomeActivity.this, "订阅\""+mediaSelfInfo.getName()+"\"成功!", Toast.LENGTH_SHORT).show();
								}else{
									btnSubscription.setText("+订阅");
									Toast.makeText(MediaSelfHomeActivity.this, "订阅\""+mediaSelfInfo.getName()+"\"失败!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}else{
					// Without a logged-in user nothing is sent and the login screen opens.
					Toast.makeText(MediaSelfHomeActivity.this, "请登录后使用订阅功能", Toast.LENGTH_LONG).show();
					startActivity(new Intent(MediaSelfHomeActivity.this,MyLoginActivity.class));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sizes are derived from screen width; at 720 px, sp is 10, the portrait is 120 px square and
	 * its top margin 20 px.
	 */
	private void initView(int userId,boolean visitor){
		int width = Public.getScreenWidthPixels(this);
		int sp = width/72;
		
		mediaPortrait = (ImageView) findViewById(R.id.media_portrait);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaPortrait.getLayoutParams();
		layoutParams.width = width/6;
		layoutParams.height = layoutParams.width;
		layoutParams.setMargins(0, width/36, 0, sp);
		mediaPortrait.setPadding(4, 4, 4, 4);
		
		mediaCertification = (ImageView) findViewById(R.id.media_certification);
		layoutParams = (RelativeLayout.LayoutParams) mediaCertification.getLayoutParams();
		layoutParams.width = width/20;
		layoutParams.height = layoutParams.width;
		// A negative right margin of a quarter of its width pulls the badge slightly past its
		// anchor.
		layoutParams.rightMargin = -1*layoutParams.width/4;
		
		mediaName = (TextView) findViewById(R.id.media_name);
		mediaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
		
		mediaWords = (TextView) findViewById(R.id.media_words);
		mediaWords.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		layoutParams = (RelativeLayout.LayoutParams) mediaWords.getLayoutParams();
		layoutParams.setMargins(0, sp, 0, sp);
		
		subscriptionCount = (TextView) findViewById(R.id.subscription_count);
		subscriptionCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24pt);
		
		btnSubscription = (TextView) findViewById(R.id.btn_subscription);
		btnSubscription.setOnClickListener(onClickListener);
		
		viewPager = (GestureViewPager) findViewById(R.id.pager);
		// Keeps one page on each side alive alongside the current one.
		viewPager.setOffscreenPageLimit(1);
		pageAdapter = new MediaSelfHomePageAdapter(this, viewPager, userId, visitor);
		viewPager.setAdapter(pageAdapter);
		
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		LinearLayout.LayoutParams linearLayoutParam = (android.widget.LinearLayout.LayoutParams) indicator.getLayoutParams();
		// The tab strip's height is 8.8% of screen height.
		linearLayoutParam.height = (int) (Public.getScreenHeightPixels(this)*0.088);
		indicator.setTextConfig(Public.textSize_26pt, true);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				// Switching tabs stops any playing video so it does not continue off-screen.
				if(!VideoPlayer.isRelease())
					VideoPlayer.release();
			}
		});
		
		//返回按钮
		View backView = findViewById(R.id.btn_back);
		layoutParams = (RelativeLayout.LayoutParams) backView.getLayoutParams();
		// At 720 px width, the height is (int)32.4 = 32 and the width (int)(32*0.6603) = 21; the
		// added 60 and 50 give 81 by 82, with the padding enlarging the touch area around the
		// icon.
		layoutParams.height = (int) (width*0.045);
		layoutParams.width =(int)(layoutParams.height*0.6603);
		
		layoutParams.width+=60;
		layoutParams.height+=50;
		
		backView.setPadding(26, 20, 34, 30);
		backView.setOnClickListener(onClickListener);
		
		// Visitors get a compact subscribe button, and owners a framed subscription count instead.
		if(visitor){
			btnSubscription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_18pt);
			btnSubscription.setPadding(5, 5, 5, 5);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) btnSubscription.getLayoutParams();
			params.setMargins(15, 0, 0, 0);
		}else{
			subscriptionCount.setBackgroundResource(R.drawable.shape_media_self_subscription_count);
			subscriptionCount.setPadding(10, 5, 10, 5);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// action_type 0 deletes and 1 alters the carried content, and -1 means the intent carries
		// no action.
		int actionType = intent.getIntExtra("action_type", -1);
		if(actionType != -1){
			MediaSelfContent data = (MediaSelfContent) intent.getSerializableExtra(KEY_CONTENT);
			// Page 0 lists all content, so every action is applied there first.
			MediaSelfHomeFragment fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(0);
			if(fragment != null)
				switch (actionType) {
				case 0:
					fragment.deleteData(data);
					break;
				case 1:
					fragment.alterData(data);
					break;
				default:
					break;
				}
			
			// Maps the content type to its tab: type 1 to 1, type 2 to 3, type 3 to 4, anything
			// else to 2.
			switch (data.getType()) {
			case 1:
				fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(1);
				break;
			case 2:
				fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(3);
				break;
			case 3:
				fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(4);
				break;
			default:
				fragment = (MediaSelfHomeFragment) viewPager.getFragmentByIndex(2);
				break;
			}
			if(fragment != null)
				switch (actionType) {
				case 0:
					fragment.deleteData(data);
					// On delete, the matching type count is decremented and its tab label rebuilt.
					switch (data.getType()) {
					case 1:
						mediaSelfInfo.setMediaCount(mediaSelfInfo.getMediaCount()-1);
						pageAdapter.setClassify(1,mediaSelfInfo.getMediaCount()+"\n视频");
						break;
					case 2:
						mediaSelfInfo.setAudioCount(mediaSelfInfo.getAudioCount()-1);
						pageAdapter.setClassify(3,mediaSelfInfo.getAudioCount()+"\n音频");
						break;
					case 3:
						mediaSelfInfo.setAlbumCount(mediaSelfInfo.getAlbumCount()-1);
						pageAdapter.setClassify(4,mediaSelfInfo.getAlbumCount()+"\n专辑");
						break;
					default:
						mediaSelfInfo.setImgAndTextCount(mediaSelfInfo.getImgAndTextCount()-1);
						pageAdapter.setClassify(2,mediaSelfInfo.getImgAndTextCount()+"\n图文");
						break;
					}
					// The all tab label is rebuilt from the current content count, then the
					// adapter and indicator refresh to show the new labels.
					pageAdapter.setClassify(0, mediaSelfInfo.getContentCount()+"\n全部");
					pageAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
					break;
				case 1:
					fragment.alterData(data);
					break;
				default:
					break;
				}
		}
	};
	
	@Override
	protected void onPause() {
		// Pausing rather than releasing keeps the player for when the activity resumes.
		if(!VideoPlayer.isRelease())
			VideoPlayer.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Releasing the player before super.onDestroy frees it before the activity goes away.
		if(!VideoPlayer.isRelease())
			VideoPlayer.release();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After starting MainActivity for the upload case, the key still reaches super, so default
		// back handling also runs.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(getIntent().getBooleanExtra(KEY_UPLOAD, false)){
				Intent intent = new Intent(MediaSelfHomeActivity.this,MainActivity.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
