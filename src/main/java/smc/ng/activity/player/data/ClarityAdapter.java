/*
 * Picks one stream URL from a list of clarity entries, each a map with a name and a url. The first
 * match wins in a set order: the stored quality preference, then the entry named 高清, then the
 * first entry. The no-argument getVideoUrl also records the chosen index through
 * setSelectPosition, which notifies registered listeners with the old and new index; the overload
 * taking a list only returns the URL. The callback variant builds on the no-argument one and then
 * appends a sec parameter and fills the msisdn placeholder.
 */
package smc.ng.activity.player.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ng.custom.util.Listener;
import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import smc.ng.data.Public;
import smc.ng.helpers.PrefsHelper;

public class ClarityAdapter {
	// 码率数据
	private List<Map<String, String>> resources;

	public static final String KEY_NAME = "name";
	public static final String KEY_URL 	= "url";
	public static final String KEY_STREAM_PROTOCOL = "streamProtocol";
	
	private List<Listener<Integer,Integer>> listeners;
 
	/**
	 * Index into resources of the entry last chosen; starts at 0.
	 */
	private int selectPosition = 0;

	private Context context;

	public ClarityAdapter(Context context) {

		super();

		this.context = context;

		this.resources = new ArrayList<Map<String, String>>();

		this.listeners = new ArrayList<Listener<Integer,Integer>>();

	}
	
	
	
	/**
	 * Returns an empty string when there are no entries; otherwise one of the three lookup steps
	 * always yields an entry.
	 */
	public String getVideoUrl() {

		QLLog.e("ClarityAdapter", "getVideoUrl()");
		
		if(resources==null || resources.size() < 1) return "";
		
		String url = null;

		PrefsHelper helper = new PrefsHelper(context);
		
		String quality = helper.getQualityAsString();
		
		for (int i = 0; i < resources.size(); i++) {
			
			Map<String, String> map = resources.get(i);
			
			QLLog.e("ClarityAdapter", quality+" : "+i+" : "+map.get(KEY_NAME));

			if(quality.equals(map.get(KEY_NAME))) {

				url = map.get(KEY_URL);

				setSelectPosition(i);

				break;
				
			}

		}
		
		// Reached when no entry's name equals the stored preference.
		if (url == null) {

			quality = "高清";
			
			for (int i = 0; i < resources.size(); i++) {
				
				Map<String, String> map = resources.get(i);
				
				QLLog.e("ClarityAdapter", quality+" : "+i+" : "+map.get(KEY_NAME));

				if(quality.equals(map.get(KEY_NAME))) {

					url = map.get(KEY_URL);

					setSelectPosition(i);

					break;
					
				}

			}
			
		}
		
		if (url == null) {

			// Last resort when neither the preference nor 高清 matches any name.
			url = resources.get(0).get(KEY_URL);

			setSelectPosition(0);
			
		}
		
		QLLog.e("ClarityAdapter", "selectPosition is "+selectPosition);
		
		QLLog.e("ClarityAdapter", "url is "+url);
		
		return url;

	}
	
	/**
	 * Runs the same three-step lookup on the given list but leaves selectPosition and the
	 * listeners untouched; a null or empty list gives an empty string.
	 */
	public String getVideoUrl(List<Map<String, String>> resources) {

		QLLog.e("ClarityAdapter", "getVideoUrl(List<Map<String, String>> resources)");
		
		if(resources==null || resources.size() < 1) return "";
		
		String url = null;

		
		PrefsHelper helper = new PrefsHelper(context);
		
		String quality = helper.getQualityAsString();
		
		for (int i = 0; i < resources.size(); i++) {
			
			Map<String, String> map = resources.get(i);
			
			QLLog.e("ClarityAdapter", quality+" : "+i+" : "+map.get(KEY_NAME));

			if(quality.equals(map.get(KEY_NAME))) {

				url = map.get(KEY_URL);

				break;
				
			}

		}
		
		if (url == null) {

			quality = "高清";
			
			for (int i = 0; i < resources.size(); i++) {
				
				Map<String, String> map = resources.get(i);
				
				QLLog.e("ClarityAdapter", quality+" : "+i+" : "+map.get(KEY_NAME));

				if(quality.equals(map.get(KEY_NAME))) {

					url = map.get(KEY_URL);

					break;
					
				}

			}
			
		}
		
		if (url == null) {

			url = resources.get(0).get(KEY_URL);

		}

		return url;

	}

	
	
	public String addParamToUrl(String url) {
		
		// sec is computed from the URL before any query parameter is appended.
		String sec = Public.getPlayerSec(url);
		
		// The separator depends on an existing query string: "a?x=1" becomes "a?x=1&sec=…", while
		// "a" becomes "a?sec=…".
		if (url.indexOf("?") != -1) {

			url += "&sec=" + sec;

		} else {

			url += "?sec=" + sec;

		}
		
		int start = url.indexOf("[msisdn]");
		
		if (start != -1) {

			long userId = System.currentTimeMillis();

			// The placeholder becomes "9" followed by the current time in milliseconds.
			String msisdn = "9" + userId;

			url = url.replace("[msisdn]", msisdn);

		}

		return url;

	}
	
	
	@SuppressLint("NewApi") 
	public void getVideoUrl(Context context, GetVideoUrlCallBack callBack) {
		
		// With no entries the callback receives "" only when the context is an Activity that is
		// not finishing; in every other case it is not called.
		if(resources==null || resources.size() < 1) {

			if(context!=null && context instanceof Activity) {

				Activity activity = (Activity)context;

				if(!activity.isFinishing() && callBack != null) {
					
					callBack.callBack("");
					
				}
				
			}

			return;
			
		}
		
		String url = getVideoUrl();

		url = addParamToUrl(url);
		
		if (callBack != null) {

			// The callback runs synchronously on the calling thread.
			callBack.callBack(url);

		}

	}

	public int getSelectPosition() {

		return selectPosition;

	}

	public void setSelectPosition(int selectPosition) {
		
		// Listeners get (old, new) before the field changes, so getSelectPosition inside a
		// listener still returns the old index; they fire even when the index is unchanged.
		for(Listener<Integer, Integer> listener : listeners) {

			listener.onCallBack(this.selectPosition, selectPosition);
			
		}

		this.selectPosition = selectPosition;

	}

	public interface GetVideoUrlCallBack {

		void callBack(String url);

	}
	
	
	public void addListener(Listener<Integer,Integer> listener) {

		this.listeners.add(listener);
		
	}

	
	public void setData(List<Map<String, String>> data) {

		this.resources = data;

	}
	
	public boolean isEmpty() {
		
		return resources.isEmpty();
		
	}
	
	public Map<String, String> getResourcesAt(int index){

		return resources.get(index);
		
	}

	public int resourcesSize() {

		return resources.size();
		
	}

}
