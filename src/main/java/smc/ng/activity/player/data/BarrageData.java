/*
 * Holds a list of on-screen bullet comments and three text sizes derived from the screen height.
 * addDatas appends a batch of random bullets whose timestamps continue from the last stored
 * bullet, and getTextSize maps a size constant to a pixel size.
 */
package smc.ng.activity.player.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import smc.ng.data.pojo.Bullet;

/**
 * 
 * 说明:弹幕数据
 * 
 */
public class BarrageData
{
	
	private ArrayList<Bullet> datas;
	private float[] textSize;
	public static final int TEXT_LOCATION_RANDOM = 0;
	public static final int TEXT_LOCATION_TOP = 1;
	public static final int TEXT_LOCATION_MIDDLE = 2;
	public static final int TEXT_LOCATION_BOTTOM = 3;
	
	public static final int TEXT_SIZE_BIG = 0;
	public static final int TEXT_SIZE_MIDDLE = 1;
	public static final int TEXT_SIZE_SMALL = 2;

	
	public BarrageData(Context context)
	{
		datas = new ArrayList<Bullet>();
		textSize = new float[3];
		// Big size is a sixteenth of the screen height minus 20; for a 1920 px tall screen that is
		// 120 - 20 = 100, so middle is 75 and small 56.25.
		textSize[TEXT_SIZE_BIG] = context.getResources().getDisplayMetrics().heightPixels*1.f/16 - 20;
		textSize[TEXT_SIZE_MIDDLE] = textSize[TEXT_SIZE_BIG]*0.75f;
		textSize[TEXT_SIZE_SMALL] = textSize[TEXT_SIZE_MIDDLE]*0.75f;
	}
	
	public void addDatas()
	{
		Random r = new Random();
		// Starting from the last bullet's time keeps an appended batch in ascending time order;
		// each of the 25 new bullets adds 50 to 149 more.
		long time = datas.isEmpty()?0:datas.get(datas.size()-1).getTime();
		for(int i = 0 ; i < 25 ; i++)
		{
			StringBuilder sb = new StringBuilder();
			int c = 1+r.nextInt(15);
			for(int j = 0 ; j < c ; j++)
				sb.append(r.nextInt(10));
			time += 50+r.nextInt(100);
			// nextInt(4) picks one of the four TEXT_LOCATION values and nextInt(3) one of the
			// three TEXT_SIZE values.
			datas.add(new Bullet(sb.toString().trim(), Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)), r.nextInt(4), r.nextInt(3), time));
		}
	}
	
	public void addData(Bullet bullet)
	{
		datas.add(bullet);
	}
	
	
	public List<Bullet> getDatas()
	{
		return datas;
	}
	
	public float getTextSize(int textSize)
	{
		// Any index outside 0..2 falls back to the middle size.
		return (textSize < 0 || textSize > 2)?this.textSize[1]:this.textSize[textSize];
	}
	
	public void setTextSize(float textSize)
	{
		// Here big is the input minus 10 while middle is the input times 0.75; an input of 40
		// gives 30, 30 and 22.5.
		this.textSize[TEXT_SIZE_BIG] = textSize - 10;
		this.textSize[TEXT_SIZE_MIDDLE] = textSize*.75f;
		this.textSize[TEXT_SIZE_SMALL] = this.textSize[TEXT_SIZE_MIDDLE]*.75f;
	}

}
