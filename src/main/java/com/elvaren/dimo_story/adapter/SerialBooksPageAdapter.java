/*
 * Pages through a fixed list of prebuilt views, each page showing the story at the same index.
 * instantiateItem attaches the page's view, looks up six slots (title, brief text and image pager)
 * in it, and fills only the slot whose number matches the position: slot 1 for page 0, up to slot
 * 6 for page 5. The filled slot gets the story's name, its content under a "简介" heading, and a
 * nested pager of pictures built with SerialBooksPageAdapter_Image. The views stay in mData
 * between calls, so destroyItem only detaches a page and a later instantiateItem refills it.
 */
package com.elvaren.dimo_story.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryPicture;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class SerialBooksPageAdapter extends PagerAdapter{
	private Context mCtx;
	/**
	 * Holds the page views for the adapter's life. Its size is the page count, whatever storyList
	 * holds.
	 */
	private ArrayList<View> mData;
	/**
	 * Story i fills page i. The list may be null or shorter than mData.
	 */
	private List<Story> storyList;
	/**
	 * title1 through tag6viewpager are reassigned on every instantiateItem, so between calls they
	 * hold the views of the last page created, not of any fixed page.
	 */
	private TextView title1;
	private TextView brieftext1;
	private ViewPager tag1viewpager;
	private TextView title2;
	private TextView brieftext2;
	private ViewPager tag2viewpager;
	private TextView title3;
	private TextView brieftext3;
	private ViewPager tag3viewpager;
	private TextView title4;
	private TextView brieftext4;
	private ViewPager tag4viewpager;
	private TextView title5;
	private TextView brieftext5;
	private ViewPager tag5viewpager;
	private TextView title6;
	private TextView brieftext6;
	private ViewPager tag6viewpager;
	private String Tag="kestrel1";

	public  SerialBooksPageAdapter(Context ctx,ArrayList<View> mdata,List<Story> stList){
		mCtx = ctx;
		mData = mdata;
		this.storyList=stList;

	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public boolean isViewFromObject(View view,Object o) {
		// instantiateItem returns the page view itself as the key, so identity is the match.
		return view == o;
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// addView throws if the view already has a parent, so a page can be instantiated again
		// only after destroyItem has removed it.
		container.addView(mData.get(position));
		// All eighteen lookups run on every page, but only the slot matching the position is used.
		// A page's layout therefore needs only its own slot's ids; the others may come back null.
		title1 =(TextView) mData.get(position).findViewById(R.id.tag1title);
		brieftext1 =(TextView) mData.get(position).findViewById(R.id.tag1text);
		tag1viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag1viewpager);
		title2 =(TextView) mData.get(position).findViewById(R.id.tag2title);
		brieftext2 =(TextView) mData.get(position).findViewById(R.id.tag2text);
		tag2viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag2image);
		title3 =(TextView) mData.get(position).findViewById(R.id.tag3title);
		brieftext3 =(TextView) mData.get(position).findViewById(R.id.tag3text);
		tag3viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag3image);
		title4 =(TextView) mData.get(position).findViewById(R.id.tag4title);
		brieftext4 =(TextView) mData.get(position).findViewById(R.id.tag4text);
		tag4viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag4image);
		title5 =(TextView) mData.get(position).findViewById(R.id.tag5title);
		brieftext5 =(TextView) mData.get(position).findViewById(R.id.tag5text);
		tag5viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag5image);
		title6 =(TextView) mData.get(position).findViewById(R.id.tag6title);
		brieftext6 =(TextView) mData.get(position).findViewById(R.id.tag6text);
		tag6viewpager =(ViewPager) mData.get(position).findViewById(R.id.tag6image);
		
// With a null storyList, or on a page past its end, the pages show their layout as inflated,
// with no text or images.
if (storyList!=null && position<storyList.size()) {
	// A page past index 5 still shows nothing even when storyList has a story at its index, since
	// no branch matches. For example, with 8 pages and 8 stories, pages 6 and 7 stay blank.
	if (position==0) {
		title1.setText(storyList.get(position).getStoryName());
		// The content sits below the heading on a new line, indented by three tabs.
		brieftext1.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		// A new KJBitmap is made for each fill. Each picture path loads into its ImageView, with
		// icon_transparent as the loading image.
		final KJBitmap kjb = new KJBitmap();
		// One FIT_XY ImageView per StoryPicture, in list order. An empty picture list gives an
		// image pager with no pages.
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		// Each time the page is instantiated again, a new image adapter and new views replace the
		// old ones and the pictures are requested again.
		tag1viewpager.setAdapter(sbpi);
	}
	// Pages 1 to 5 repeat the page 0 steps with slots 2 to 6. Slot 1 alone uses the tag1viewpager
	// id; the others use the tagNimage ids.
	if (position==1) {
		title2.setText(storyList.get(position).getStoryName());
		brieftext2.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		final KJBitmap kjb = new KJBitmap();
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		tag2viewpager.setAdapter(sbpi);
	}
	if (position==2) {
		title3.setText(storyList.get(position).getStoryName());
		brieftext3.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		final KJBitmap kjb = new KJBitmap();
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		tag3viewpager.setAdapter(sbpi);
	}
	if (position==3) {
		title4.setText(storyList.get(position).getStoryName());
		brieftext4.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		final KJBitmap kjb = new KJBitmap();
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		tag4viewpager.setAdapter(sbpi);
	}
	if (position==4) {
		title5.setText(storyList.get(position).getStoryName());
		brieftext5.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		final KJBitmap kjb = new KJBitmap();
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		tag5viewpager.setAdapter(sbpi);
	}
	if (position==5) {
		title6.setText(storyList.get(position).getStoryName());
		brieftext6.setText("简介: \n \t\t\t"+storyList.get(position).getStoryContent());
		final ArrayList<View> picViewList = new ArrayList<View>();
		final KJBitmap kjb = new KJBitmap();
		for (StoryPicture sp : storyList.get(position).getsPics()) {
			ImageView iv = new ImageView(mCtx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			kjb.displayWithLoadBitmap(iv, sp.getPicPath(),R.drawable.icon_transparent);
			picViewList.add(iv);			
		};
		SerialBooksPageAdapter_Image sbpi=new SerialBooksPageAdapter_Image(mCtx, picViewList);
		tag6viewpager.setAdapter(sbpi);
	}
}
		// The view itself is the key passed back to isViewFromObject and destroyItem.
		return mData.get(position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. It stays in mData with its texts and image adapter until
		// instantiateItem refills it.
		container.removeView(mData.get(position));
	}

}
