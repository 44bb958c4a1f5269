/*
 * Prepares and checks stream addresses for a broadcast channel. getBroadcastResource filters the
 * channel's resources into maps of name, url and streamProtocol, keeping one entry per name.
 * isValidable and getRealUrl probe a URL over HTTP. getBestestUrl probes the filtered URLs in list
 * order on a worker thread and passes the first one that answers 200 to a callback on the main
 * thread.
 */
package smc.ng.activity.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.ng.custom.util.debug.QLLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.BroadcastResource;

public class VideoMediasFilter {
	
	/**
	  * 从节目源信息中获取节目源，同名资源只保留streamProtocol最小的一个
	  * @param channelInfo  节目源信息
	  * @param resType      资源类型
	  * @return             筛选后的节目源，没有时为null
	  */
	public static List<Map<String, String>> getBroadcastResource(BroadcastChannel channelInfo,int resType)
	{
		// Stays null, not an empty list, when the channel has no resources or none pass the
		// filter.
		List<Map<String, String>> ress = null;
		
		// channelInfo itself must not be null.
		if(channelInfo.getResources() != null && channelInfo.getResources().isEmpty() == false)
		{
			List<BroadcastResource> tempBroadcastList = new ArrayList<BroadcastResource>();
			Iterator<BroadcastResource> iterator= channelInfo.getResources().iterator();
			while(iterator.hasNext())
			{
				BroadcastResource tempBroadcastResource = iterator.next();
				// Keeps only resources of the requested resType, with operator equal to 2, and
				// whose name is not the literal in the check.
				if(tempBroadcastResource.getResType() == resType && 2 == tempBroadcastResource.getOperator() && "流畅".equals(tempBroadcastResource.getResName())==false)
				{
					tempBroadcastList.add(tempBroadcastResource);
				}
			}
			
			if(0 != tempBroadcastList.size())
			{
				ress = new ArrayList<Map<String, String>>();
				Iterator<BroadcastResource> iterator1= tempBroadcastList.iterator();
				while(iterator1.hasNext())
				{
					BroadcastResource tempBroadcastResource = iterator1.next();
					// Example: A("HD", protocol 3) is added first. B("HD", 1) then wins because 1
					// < 3, so A is removed and B is appended. C("HD", 2) loses because 2 < 1 is
					// false. On equal protocols the entry already stored is kept. A replacement
					// moves that name to the end of the list.
					boolean userNewOne = true;
					for (int i = 0, size = ress.size(); i < size; ++i)
					{
						Map<String, String> ms = ress.get(i);
						if (ms.get("name").equals(tempBroadcastResource.getResName()))
						{
							// The stored protocol is read back from its decimal-string form
							// written below.
							if (tempBroadcastResource.getStreamProtocol() < Integer.parseInt(ms.get("streamProtocol")))
							{
								userNewOne = true;
							}
							else
							{
								userNewOne = false;
							}
							
							if (userNewOne)
								ress.remove(i);
							// Names are unique in ress, so the scan stops at the first match.
							break;
						}
					}
					
					if (userNewOne)
					{
						Map<String, String> cr = new HashMap<String, String>();
						cr.put("name", tempBroadcastResource.getResName());
						cr.put("url", tempBroadcastResource.getResUrl());
						cr.put("streamProtocol", tempBroadcastResource.getStreamProtocol()+"");
						ress.add(cr);
					}
				}
			}
		}
		
		return ress;
	}
	
	
	
	
	
	
	/**
	 * Opens a connection and reads the response code, which makes the request. It then logs the
	 * code, the final URL (HttpURLConnection follows same-protocol redirects by default) and the
	 * content type. Errors are only printed.
	 */
	public static void getRealUrl(String strUrl)
	{
		URL url;
		try 
		{
			url = new URL(strUrl);
			 HttpURLConnection conn=(HttpURLConnection)url.openConnection();  
			 
			 int responseCode = conn.getResponseCode();
			 
			 String realurl=conn.getURL().toString(); 
			 
			 String mimeType=conn.getContentType();  
			 
			QLLog.e("code: "+responseCode +" url: "+realurl+"mimeType: "+mimeType);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the given URL when the server answers exactly 200. It returns null for any other
	 * code or any exception, including the 10000 ms connect timeout.
	 */
	public static String isValidable(String strUrl)
	{
		String realResource = strUrl;
		
		URL url;
		try 
		{
			QLLog.e("资源检查 :"+strUrl);
			
			url = new URL(strUrl);
			HttpURLConnection http = (HttpURLConnection) url.openConnection(); 
			http.setRequestProperty("Accept-Encoding","gzip,deflate");
			http.setConnectTimeout(10000);
			http.connect(); 
			if(200  == http.getResponseCode())
			{
				QLLog.e("这个资源没问题  :"+strUrl);
			}
			else 
			{
				realResource = null;
				QLLog.e("这个资源有问题  :"+strUrl);
			}
		} 
		catch (Exception e) 
		{
			realResource = null;
			e.printStackTrace();
			QLLog.e("这个资源有问题  :"+strUrl);
		}
		
		return realResource;
	}
	
	/**
	 * The API check below guards executeOnExecutor, which needs API 11.
	 */
	@SuppressLint("NewApi")
	public static void getBestestUrl(final List<Map<String, String>> ress, final OnBestestUrlResult callback)
	{
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params) 
			{
				// Probes run one after another in list order, each blocking this worker thread.
				// The result is null when every probe fails or the list is empty.
				for (Map mp : ress) 
				{
   					String url = (String)mp.get("url");
    				if(VideoMediasFilter.isValidable(url)!=null){
    					return url;
    				}
    			}
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// onPostExecute runs on the main thread, so the callback may touch views. It
				// receives null when nothing answered.
				callback.onResult(result);
				
				super.onPostExecute(result);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// A new cached thread pool for each call lets this task start without waiting behind
			// tasks on AsyncTask's shared default executor.
			task.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
		}
		else
		{
			task.execute(new String[] {});
		}
	}
	
	public interface OnBestestUrlResult
	{
		public void onResult(String url);
	}
	
}
