/*
 * Feeds a ListView with a mixed list of article items and native ad items, picking one of five row
 * layouts per item. getItemViewType sorts each entry: an IFLYAd becomes an ad row, and any other
 * entry is read as an ArticleModelView and sorted by its show model. getView then reuses or
 * inflates the matching layout and fills in text and Glide-loaded images. Ad rows are built
 * through AQuery in showAD, which passes taps to the SDK item and then to the registered
 * onAdListener. Callers fill the list with add and clear and must refresh the list view
 * themselves, because none of these methods notifies it.
 */
package cn.obsavo.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsavo.main.R;
import cn.obsavo.model.ArticleModelView;
import cn.obsavo.model.IFLYAd;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.flyco.bannersamples.utils.ViewFindUtils;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	/**
	 * Type values must stay in the range 0 to ItemViewTypeCount minus 1, because ListView uses
	 * them as indexes into its pools of recycled rows.
	 */
	private static final int ONE_IMAGE_TYPE = 0;
	private static final int MORE_IMAGE_TYPE = 1;
	private static final int TEXT_TYPE = 2;
	private static final int BIG_IMAGE_TYPE = 3;
	private static final int AD_TYPE = 4;
	/**
	 * Must equal the number of distinct type constants above; a type at or above this count breaks
	 * view recycling.
	 */
	private static final int ItemViewTypeCount = 5;

	/**
	 * Holds both IFLYAd and ArticleModelView entries; getItemViewType and getView cast any other
	 * type to ArticleModelView, and the cast fails there.
	 */
	private ArrayList<Object> datas;
	private Context adContext;
	private onAdListener listener = null;

	/**
	 * Lets the host react to ad rows: loadAd is called each time a row at an ad position is bound,
	 * and onClick after an ad poster is tapped, with that ad's Id.
	 */
	public interface onAdListener {
		public void onClick(String aid);

		public void loadAd(int position);
	}

	public void setOnAdClickListener(onAdListener listener) {
		this.listener = listener;
	}

	public NewsAdapter(Context context) {
		adContext = context;
		datas = new ArrayList<Object>();
		// Only ad rows use this inflater; article rows inflate through View.inflate with the same
		// context.
		inflater = (LayoutInflater) adContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	LayoutInflater inflater;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getViewTypeCount() {

		return ItemViewTypeCount;
	}

	/**
	 * The showModel mapping is not in numeric order: 0 gives ONE_IMAGE_TYPE, 1 gives
	 * MORE_IMAGE_TYPE (three images), 2 gives BIG_IMAGE_TYPE, and any other value gives
	 * TEXT_TYPE (text with digest).
	 */
	@Override
	public int getItemViewType(int position) {
		Object data = datas.get(position);

		int viewType = ONE_IMAGE_TYPE;
		// Ads are checked by class first, so an IFLYAd never reaches the ArticleModelView cast
		// below.
		if (data instanceof IFLYAd) {
			viewType = AD_TYPE;
		} else {
			ArticleModelView ad = (ArticleModelView) data;
			if (ad.getShowModel() == 0)
				viewType = ONE_IMAGE_TYPE;
			else if (ad.getShowModel() == 1)
				viewType = MORE_IMAGE_TYPE;
			else if (ad.getShowModel() == 2)
				viewType = BIG_IMAGE_TYPE;
			else
				viewType = TEXT_TYPE;
		}
		return viewType;
	}

	public int size() {
		return datas.size();
	}

	/**
	 * Does not notify the list view; call notifyDataSetChanged after changing the data.
	 */
	public void add(Object o) {
		datas.add(o);
	}

	/**
	 * Inserting shifts every later item, so their positions and the ids from getItemId change too.
	 */
	public void add(int position, Object o) {
		datas.add(position, o);
	}

	public void clear() {
		this.datas.clear();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across inserts or clears.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ad positions depend only on the row index (see isAdPosition), not on what item is stored
		// there. So loadAd fires even when the row holds an article, and fires again each time the
		// row is rebound while scrolling.
		if (isAdPosition(position)) {

			if (listener != null)
				listener.loadAd(position);

		}

		View view = null;
		int viewType = getItemViewType(position);

		Object data = datas.get(position);

		switch (viewType) {
		case ONE_IMAGE_TYPE:

			// ListView only hands back a convertView of the same view type, so a non-null one
			// already has this layout.
			if (convertView == null) {
				convertView = View
						.inflate(
								adContext,
								R.layout.layout_article_oneimage_item,
								null);

			}
			
			ArticleModelView u = (ArticleModelView) data;
			
			TextView tvArticleTitle = ViewFindUtils.hold(convertView,
					R.id.tvArticleTitle);
			TextView tvAccountName = ViewFindUtils.hold(convertView,
					R.id.tvAccountName);
			ImageView ivAccountIcon = ViewFindUtils.hold(convertView,
					R.id.ivAccountIcon);
			ImageView ivCoverURL = ViewFindUtils.hold(convertView,
					R.id.ivCoverURL);

			tvArticleTitle.setText(u.getArticleTitle());
			tvAccountName.setText(u.getWechatAccountName() + " | " + u.getArticleTag());
			Glide.with(adContext).load(u.getAccountIconURL()).into(ivAccountIcon);
			// override(300, 300) makes Glide decode the cover at a 300 by 300 pixel target instead
			// of the view's measured size.
			Glide.with(adContext).load(u.getArticleCoverURL()).override(300, 300).into(ivCoverURL);

			view = convertView;
			break;
		case MORE_IMAGE_TYPE:

			if (convertView == null) {
				convertView = View
						.inflate(
								adContext,
								R.layout.layout_article_moreimage,
								null);

			}

			ArticleModelView m = (ArticleModelView) data;
			
			TextView tvArticleTitle2 = ViewFindUtils.hold(convertView,
					R.id.tvArticleTitle);
			TextView tvAccountName2 = ViewFindUtils.hold(convertView,
					R.id.tvAccountName);
			 
			ImageView ivAccountIcon2 = ViewFindUtils.hold(convertView,
					R.id.ivAccountIcon);
			ImageView ivCoverURL2 = ViewFindUtils.hold(convertView,
					R.id.ivCoverURL);
			ImageView ivCoverURL2_2 = ViewFindUtils.hold(convertView,
					R.id.ivCoverURL2);
			ImageView ivCoverURL2_3 = ViewFindUtils.hold(convertView,
					R.id.ivCoverURL3);

			tvArticleTitle2.setText(m.getArticleTitle());
			tvAccountName2.setText(m.getWechatAccountName() + " | " + m.getArticleTag());
			Glide.with(adContext).load(m.getAccountIconURL()).into(ivAccountIcon2);
			// The three covers come from three separate URLs on the model, each decoded at 300 by
			// 300.
			Glide.with(adContext).load(m.getArticleCoverURL()).override(300, 300).into(ivCoverURL2);
			Glide.with(adContext).load(m.getArticleCoverURL2()).override(300, 300).into(ivCoverURL2_2);
			Glide.with(adContext).load(m.getArticleCoverURL3()).override(300, 300).into(ivCoverURL2_3);

			view = convertView;
			break;
		case TEXT_TYPE:
			if (convertView == null) {
				convertView = View
						.inflate(
								adContext,
								R.layout.layout_article_item,
								null);

			}
			ArticleModelView m2 = (ArticleModelView) data;
			TextView tvArticleTitle3 = ViewFindUtils.hold(convertView,
					R.id.tvArticleTitle);
			TextView tvArticleDigest3 = ViewFindUtils.hold(convertView,
					R.id.tvArticleDigest);
			TextView tvAccountName3 = ViewFindUtils.hold(convertView,
					R.id.tvAccountName);
			ImageView ivAccountIcon3 = ViewFindUtils.hold(convertView,
					R.id.ivAccountIcon);
			 
			
			tvArticleTitle3.setText(m2.getArticleTitle());
			tvArticleDigest3.setText(m2.getArticleDigest());
			tvAccountName3.setText(m2.getWechatAccountName() + " | " + m2.getArticleTag());
			Glide.with(adContext).load(m2.getAccountIconURL()).into(ivAccountIcon3);
			
			view = convertView;
			break;
		case BIG_IMAGE_TYPE:
			if (convertView == null) {
				convertView = View
						.inflate(
								adContext,
								R.layout.layout_article_onebigimage_item,
								null);

			}
			ArticleModelView n = (ArticleModelView) data;
			
			TextView tvArticleTitle4 = ViewFindUtils.hold(convertView,
					R.id.tvArticleTitle);
			TextView tvAccountName4 = ViewFindUtils.hold(convertView,
					R.id.tvAccountName);
			ImageView ivAccountIcon4 = ViewFindUtils.hold(convertView,
					R.id.ivAccountIcon);
			ImageView ivCoverURL4 = ViewFindUtils.hold(convertView,
					R.id.ivCoverURL);
			
			tvArticleTitle4.setText(n.getArticleTitle());
			tvAccountName4.setText(n.getWechatAccountName() + " | " + n.getArticleTag());
			Glide.with(adContext).load(n.getAccountIconURL()).into(ivAccountIcon4);
			// The big layout loads the source cover URL rather than getArticleCoverURL, decoded at
			// 640 by 280.
			Glide.with(adContext).load(n.getArticleSourceCoverURL()).override(640, 280).into(ivCoverURL4);

			view = convertView;
			break;
		case AD_TYPE:
			IFLYAd ad = (IFLYAd) data;
			// Ad rows ignore convertView and inflate a fresh layout on every bind, so each bind
			// gives the IFLYAd a new container.
			RelativeLayout nativeView = (RelativeLayout) inflater.inflate(
					R.layout.nativelistitem, null);
			AQuery $i = new AQuery(nativeView);
			// The container is stored on the ad object so other code can reach the view this ad is
			// shown in.
			ad.adContainer = nativeView;
			showAD($i, ad.aditem, ad.Id);
			view = nativeView;
			break;
		}

		return view;
	}

	public boolean isAdPosition(int position) {

		// Positions 10, 20, 30 and so on are ad slots and 0 is left out; for example, position 9
		// gives false and position 20 gives true.
		if (position > 0 && position % 10 == 0)
			return true;

		return false;
	}

	private void showAD(AQuery $, final NativeADDataRef adItem, final String aid) {

		// The source mark is shown with a fixed ad label appended.
		$.id(R.id.ad_source_mark).text(adItem.getAdSourceMark()+" | 广告");
			// In AQuery's image(url, memCache, fileCache), the arguments false and true skip the
			// memory cache but keep the file cache.
			$.id(R.id.img_logo).image(adItem.getIcon(),
					false, true);
		
	      
		$.id(R.id.img_poster).image(adItem.getImage(), false,
				true);
		$.id(R.id.text_name).text(adItem.getTitle());
		
		// Only the poster image reacts to taps. The SDK item is told about the tap before the host
		// listener receives the ad id.
		$.id(R.id.img_poster).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adItem.onClicked(v);
				if (listener != null)
					listener.onClick(aid);
			}

		});

	}

}
