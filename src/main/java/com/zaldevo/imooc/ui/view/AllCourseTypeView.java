/*
 * Shows a list of course categories loaded through a CourseSearchService and reports taps to an
 * OnCourseTypeItemClickListener. On construction it inflates its layout, restores a saved category
 * key from ConfigStore, starts a load and registers a network-change receiver. onDataLoaded then
 * either sets a new CourseTypeAdapter or shows the guidance view. The receiver reloads when a
 * connection returns, and the owner must call unregisterNetworkReceiver to remove it. The click
 * listener and the adapter share selectedPosition to mark the chosen row.
 */
package com.zaldevo.imooc.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.BitmapTransform;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.CategoryModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.service.ProgressCallback;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.List;
import java.util.Map;

public class AllCourseTypeView extends LinearLayout implements ProgressCallback {
	public static interface OnCourseTypeItemClickListener {
		public void onCourseTypeItemClick(String categoryKey, CategoryModel courseType);
	}

	private Context context;
	private ListView listView;
	/**
	 * Raw CategoryModel list from the last successful load; the same list backs the adapter, so
	 * clicks and getCourseTypeListSize read what is displayed.
	 */
	private List courseTypes;
	private OnCourseTypeItemClickListener listener;
	private MCGuidanceView guidanceView;
	private ContentLoader courseTypeModel;

	// 默认名称
	private String categoryKey = AppConstants.DEFAULT_CATEGORY_KEY;

	// 默认categories
	private String[] categoryKeys = {"categories"};

	/**
	 * Row that shows the selection mark; it starts at 0, so the first category is marked before
	 * any tap.
	 */
	private int selectedPosition = 0;

	private CourseTypeAdapter adapter;

	// 网络改变的广播receiver
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only on a change from no connection to some connection, judged from the
			// "previous_network" extra; a switch between two live networks does not reload.
			Bundle reduceBundle = intent.getExtras();
			int previous_network_type = reduceBundle.getInt("previous_network");
			MCNetworkDefine.MCNetworkStatus currentNetStatus = NetworkManager.getNetworkStatus(context);
			if (currentNetStatus != MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE
					&& previous_network_type == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE.value()) { // 重新有连接

				courseTypeModel.load(categoryKey, AllCourseTypeView.this, context);
			}
		}
	};

	public AllCourseTypeView(Context context) {
		super(context);
		this.context = context;
		this.initView(context);
	}

	@Override
	public void onDataLoaded(MCServiceResult result,  Map commonReasult) {
		// On success, each key in categoryKeys replaces courseTypes with the list stored under it,
		// but a new adapter is set only for a non-empty list; courseTypes keeps the last value
		// read, even null. An empty result leaves the view unchanged.
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			guidanceView.setVisibility(View.GONE);
			for (String key : this.categoryKeys) {
				courseTypes = (List) commonReasult.get(key);
				if (courseTypes != null && courseTypes.size() > 0) {
					this.adapter = new CourseTypeAdapter(this.context, courseTypes);
					this.listView.setAdapter(adapter);
				}
			}
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
		} else {
			// For other failures, a result exposed to the user clears the current rows; any other
			// failure shows the no-network guidance with the mooc_110_dp top margin.
			if (result.isExposedToUser()) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}

			} else {
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) { // 断网访问
					guidanceView.setVisibility(View.VISIBLE);
					guidanceView.setGuidanceBitmap(R.drawable.no_network_icon);
					guidanceView.setGuidanceText(R.string.no_network_label);
					guidanceView.setLayoutMarginTop(getResources().getDimensionPixelSize(R.dimen.mooc_110_dp));
				} else {
					guidanceView.setVisibility(View.VISIBLE);
					guidanceView.setGuidanceBitmap(R.drawable.no_network_icon);
					guidanceView.setGuidanceText(R.string.no_network_label);
					guidanceView.setLayoutMarginTop(getResources().getDimensionPixelSize(R.dimen.mooc_110_dp));
				}
			}
		}
	}

	/**
	 * Returns 0 before any load, or when the last success lacked the key.
	 */
	public int getCourseTypeListSize() {
		return this.courseTypes != null ? this.courseTypes.size() : 0;
	}

	private void initView(Context context) {
		// The loader is created first because refreshCourseTypes and the receiver both depend on
		// it.
		this.courseTypeModel=new CourseSearchService();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's layout attributes are ignored and addView gives
		// it this LinearLayout's default params.
		View view = inflater.inflate(R.layout.all_course_type_layout, null);
		guidanceView = (MCGuidanceView) view.findViewById(R.id.no_network);
		listView = (ListView) view.findViewById(R.id.course_type_listview);
		// setOverScrollMode was added in API level 9, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 9) {
			this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		this.listView.setOnItemClickListener(itemClickListener);
		this.addView(view);

		// 先读取保存的类型信息
		try {
			// A saved category name replaces the default key; any exception while reading it is
			// swallowed and the default stays.
			Object categoryName = ConfigStore.getValue(AppConstants.CATEGORY_NAME_KEY,context);
			if (categoryName != null) {
				this.categoryKey = categoryName.toString();
			}
		} catch (Exception e) {
		}
		this.refreshCourseTypes();
		// receiverRegistered and itemClickListener are declared further down, but as instance
		// field initialisers they are set before the constructor body calls initView.
		if (!this.receiverRegistered) {
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction(AppConstants.NETWORK_CHANGE_ACTION);
			context.registerReceiver(this.networkReceiver, localIntentFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * Requests the current categoryKey with this view as the callback; results arrive in
	 * onDataLoaded.
	 */
	public void refreshCourseTypes() {
		if (courseTypeModel != null) {
			courseTypeModel.load(this.categoryKey, this, context);
		}
	}

	public void setOnCourseTypeItemClick(OnCourseTypeItemClickListener listener) {
		this.listener = listener;
	}

	private boolean receiverRegistered = false;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Taps are ignored until a non-empty list is loaded and a listener is set; the key
			// passed is always categoryKeys[0], not the saved categoryKey.
			if (courseTypes != null && courseTypes.size() > 0 && listener != null) {
				listener.onCourseTypeItemClick(categoryKeys[0], (CategoryModel) courseTypes.get(position));
				selectedPosition = position;
				if (adapter != null) {
					// Invalidating makes the list rebuild its rows, so the mark moves to the new
					// selectedPosition.
					adapter.notifyDataSetInvalidated();
				}
			}
		}
	};

	/**
	 * The flag makes every call after the first do nothing, since unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	public void unregisterNetworkReceiver() {
		if (receiverRegistered && this.context != null) {
			this.context.unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * 全部工程的适配器
	 */
	class CourseTypeAdapter extends ArrayAdapter {

		private Context context;
		private List items;

		public CourseTypeAdapter(Context context, List items) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's default view creation.
			super(context, 0, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public Object getItem(int position) {
			// Returns the CategoryModel at the position; any element of another type throws
			// ClassCastException.
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		public CategoryModel getItemAt(int position) {
			return (CategoryModel) this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever the list order changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CourseTypeViewHolder viewHolder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered, and its holder is
				// stored as the tag for reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.all_course_type_item, null);
				viewHolder = new CourseTypeViewHolder();
				viewHolder.imageView = (MCImageView) convertView.findViewById(R.id.course_type_image);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.course_name);
				viewHolder.countView = (TextView) convertView.findViewById(R.id.course_num);
				viewHolder.selectedMark = (ImageView) convertView.findViewById(R.id.course_type_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CourseTypeViewHolder) convertView.getTag();
			}
			CategoryModel courseType = (CategoryModel) this.items.get(position);

			ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
			// The image is a square COURSE_TYPE_IMAGE_SIZE dp wide, converted to pixels and
			// written into the existing layout params before loading.
			int imageWidth = ScreenUtils.getInstance(context).dpToPx(AppConstants.COURSE_TYPE_IMAGE_SIZE);
			params.width = imageWidth;
			params.height = imageWidth;
			// While offline, the first row gets the allcourse_default_bg placeholder, and the load
			// call receives the string "null" (what null + "" evaluates to) instead of the
			// category picture.
			if (!NetworkManager.isNetworkAvailable(context) && position == 0) {
				viewHolder.imageView.setDefaultImageResId(R.drawable.allcourse_default_bg);
				viewHolder.imageView.loadImage(
					null + "",
					MCCacheManager.getInstance().getImageLoader(),
					imageWidth, imageWidth, false, MCAsyncImageDefine.ImageType.CICLE_IMAGE, (BitmapTransform) null);
			} else {
				viewHolder.imageView.loadImage(courseType.getPic(),
					MCCacheManager.getInstance().getImageLoader(),
					imageWidth, imageWidth, false, MCAsyncImageDefine.ImageType.CICLE_IMAGE, (BitmapTransform) null);
			}
			viewHolder.nameView.setText(courseType.getName());
			// getNumbers() is boxed with Integer.valueOf to fill the talk_detail_replynum format
			// argument.
			viewHolder.countView.setText(getResources().getString(R.string.talk_detail_replynum,
					Integer.valueOf(courseType.getNumbers())));

			// Only the row at selectedPosition shows the mark; the else branch hides it again on
			// recycled rows.
			if (position == selectedPosition) {

				viewHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {

				viewHolder.selectedMark.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Child views of one category row, kept in that row's tag.
	 */
	class CourseTypeViewHolder {
		MCImageView imageView;
		ImageView selectedMark;
		TextView nameView;
		TextView countView;
	}

}
