/*
 * Bottom-anchored dialog with up to three linked wheels (province, city, district) for picking a
 * cascading selection, which it returns with resolved ids through SelectAddressInterface. Data
 * comes from one of three sources: a caller-supplied array, a two-level infoModelList, or a
 * three-line asset file parsed on a worker thread. Both loaders fill the name array and maps, then
 * post to a Handler that binds the wheels, cascades updateCities and updateAreas, and shows the
 * dialog. Wheel moves reach onChanged, which rebuilds the lower wheels and tracks indices in
 * tmp1..tmp3. Confirm maps the selected names back to ids according to flag_tile and calls
 * setAreaString.
 */
package com.jalnorio.imooc.ui.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCPersonInfoKeShiModel;
import com.jalnorio.imooc.logic.model.bean;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddressDialog implements OnClickListener,
		OnWheelChangedListener {
	/**
	 * STYLE_ONE shows only the province wheel and STYLE_TWO adds the city wheel. Any other value,
	 * such as STYLE_THREE, shows all three wheels and a three-part label.
	 */
	public static final int STYLE_ONE = 1;
	public static final int STYLE_TWO = 2;
	public static final int STYLE_THREE = 3;
	private Button mBtnConfirm, mBtnCancel;

	public WheelView mViewProvince;
	public WheelView mViewCity;
	public WheelView mViewDistrict;

	private TextView wheel_title;

	public String[] mProvinceDatas;
	/**
	 * City arrays are keyed by province name and district arrays by city name, and lookups use
	 * whichever name is currently selected.
	 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	private int type;

	/**
	 * True when the caller supplied the province array. In that case updateCities only records the
	 * province and never rebuilds the city wheel.
	 */
	private boolean isMyDatas;

	/**
	 * Indices that showDialog applies to the wheels. They stay -1 until a loader matches proId,
	 * cityId or xId, or until a confirm copies in the tmp values.
	 */
	public int mCurrentDistrictNamePosition = -1;
	public int mCurrentProviceNamePosition = -1;
	public int mCurrentCityNamePosition = -1;

	/**
	 * Live wheel indices. They are copied into the position fields only on confirm, so a cancelled
	 * session does not change what the next showDialog restores.
	 */
	private int tmp1, tmp2, tmp3;

	private Dialog overdialog;

	public SelectAddressInterface selectAdd;

	/**
	 * The Handler is created on the thread that constructs the dialog, so the loaders' message
	 * runs there and all view work happens on that thread. It dismisses the loading indicator,
	 * binds the province wheel, cascades into the lower wheels and then shows the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialogUtil.getInstance().dismissLoading();
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
					mProvinceDatas));
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
			updateCities();
			updateAreas();
			showDialog();
		}
	};

	String flag_tile;
	private Activity context;
	String proId;
	String cityId;
	private String xId;

	/**
	 * These lists hold the raw rows parsed from the asset file, and onClick's area branch needs
	 * them to turn the selected names back into ids.
	 */
	public List<bean> XlistDatas, plistData, clistData, xlist;
	public List infoModelList;

	/**
	 * Inflates the layout, hides wheels according to type, and wires the listeners before any data
	 * loads. With a null mProvinceDatas the dialog loads its own data and shows itself when ready.
	 * With a supplied array it only binds the province wheel, so the caller must call showDialog.
	 */
	public SelectAddressDialog(String proId, String cityId, String xId,
							   Activity context, SelectAddressInterface selectAdd, int type,
							   String[] mProvinceDatas, String flag_tile, List infoModelList) {
		this.proId = proId;
		this.cityId = cityId;
		this.xId = xId;
		this.context = context;
		this.selectAdd = selectAdd;
		this.type = type;
		this.flag_tile = flag_tile;
		this.infoModelList = infoModelList;
		View contentView = View.inflate(context, R.layout.dialog_select_address,
				null);
		mViewProvince = (WheelView) contentView.findViewById(R.id.id_province);
		mViewCity = (WheelView) contentView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) contentView.findViewById(R.id.id_district);
		if (STYLE_TWO == type) {
			mViewDistrict.setVisibility(View.GONE);
		}
		if (STYLE_ONE == type) {
			mViewDistrict.setVisibility(View.GONE);
			mViewCity.setVisibility(View.GONE);
		}
		mBtnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		wheel_title = (TextView) contentView.findViewById(R.id.wheel_title);
		wheel_title.setText(flag_tile);

		overdialog = new Dialog(context, R.style.dialog_lhp);
		overdialog.getWindow().setWindowAnimations(R.style.mystyle);
		overdialog.setContentView(contentView);
		overdialog.setCanceledOnTouchOutside(false);

		setUpListener();
		// A non-empty infoModelList takes precedence over the asset file. setTwoData runs
		// synchronously, while initProvinceDatas runs on a background thread.
		if (mProvinceDatas == null) {
			if (null != this.infoModelList && this.infoModelList.size() > 0) {
				setTwoData();
			} else {
				setUpData();
			}
			isMyDatas = false;
		} else {
			isMyDatas = true;
			this.mProvinceDatas = mProvinceDatas;
			mCurrentProviceName = this.mProvinceDatas[0];
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
					mProvinceDatas));
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
		}

	}

	/**
	 * Restores the stored indices on each wheel, shows the dialog, then sets the window to full
	 * width, content height and bottom gravity.
	 */
	public void showDialog() {
		if (null != overdialog) {
			if (mViewProvince != null) {
				mViewProvince.setCurrentItem(mCurrentProviceNamePosition);
			}
			if (mViewCity != null) {
				mViewCity.setCurrentItem(mCurrentCityNamePosition);

			}
			if (mViewDistrict != null) {
				mViewDistrict.setCurrentItem(mCurrentDistrictNamePosition);
			}

			overdialog.show();
			Window window = overdialog.getWindow();
			// Clears the decor padding so that MATCH_PARENT reaches the screen edges.
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(lp);
		}

	}

	/**
	 * A province change rebuilds the city and district wheels, and a city change rebuilds the
	 * districts. A district change only records its name and index. For example, moving the
	 * province wheel to index 2 sets tmp1=2, binds that province's cities with index 0 selected,
	 * and loads the first city's districts.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// Relies on updateAreas having already set mCurrentCityName for the selected city.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			tmp3 = newValue;
		}
	}

	/**
	 * Reads the city wheel index and resolves the city name under the current province. It then
	 * rebinds the district wheel at index 0 and takes the first entry as the current district. A
	 * city with no district array gets one empty entry, and a province with an empty city array
	 * clears the city name. Any exception, such as a missing province key, is only logged.
	 */
	public void updateAreas() {
		try {
			int pCurrent = mViewCity.getCurrentItem();
			tmp2 = pCurrent;
			if (mCitisDatasMap.get(mCurrentProviceName).length > 0) {

				mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
				String[] xlists = mDistrictDatasMap.get(mCurrentCityName);

				if (xlists == null) {
					xlists = new String[]{""};

				}
				if (xlists.length > 0) {

					mCurrentDistrictName = xlists[0];
				}
				mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
						context, xlists));
				mViewDistrict.setCurrentItem(0);
			} else {
				mCurrentCityName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records the province index and name. Only when the dialog loaded its own data does it rebind
	 * the city wheel at index 0 and cascade into updateAreas.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		tmp1 = pCurrent;
		mCurrentProviceName = mProvinceDatas[pCurrent];
		if (!isMyDatas) {
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				// A province with no city entry gets one empty item, so the adapter is never given
				// a null array.
				cities = new String[]{""};
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context,
					cities));
			mViewCity.setCurrentItem(0);
			updateAreas();
		}

	}

	/**
	 * Confirm chooses an id lookup by which title flag_tile equals, then builds a space-joined
	 * label with as many levels as type shows. It reports both through selectAdd and commits the
	 * tmp indices. Any name without a match leaves its id as an empty string. Cancel only closes
	 * the dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_confirm:
				String proid = "";
				String cityid = "";
				String xid = "";
				if (MCPersonComInfoActivity.areaTitle.equals(flag_tile)) {
					for (bean model : plistData) {
						if (model.n.equals(mCurrentProviceName)) {
							proid = model.c;
							break;
						}
					}
					for (bean model : clistData) {
						if (model.n.equals(mCurrentCityName)) {
							cityid = model.c;
							break;
						}
					}
					// A district must also have p equal to the resolved cityid, so a same-named
					// entry under another city is not picked.
					for (bean model : xlist) {
						if (model.n.equals(mCurrentDistrictName)
								&& model.p.equals(cityid)) {
							xid = model.c;
							break;
						}
					}

				} else if (MCPersonComInfoActivity.workeTitle.equals(flag_tile)) {
					// Both ids come from the one matched top-level item: getWorkId becomes proid
					// and getWorkCode becomes cityid.
					if (null != infoModelList) {
						for (MCGetPersonInfoModel model : (List<MCGetPersonInfoModel>) infoModelList) {
							if (model.getWorkName().equals(mCurrentProviceName)) {
								proid = model.getWorkId();
								cityid = model.getWorkCode();
								break;
							}
						}
					}

				} else if (MCPersonComInfoActivity.keShiTitle.equals(flag_tile)) {
					if (null != infoModelList) {
						for (MCPersonInfoKeShiModel model : (List<MCPersonInfoKeShiModel>) infoModelList) {
							if (model.getName().equals(mCurrentProviceName)) {
								proid = model.getId();
								// The child is searched only inside the matched parent's list, and
								// it must carry that parent's id as its getPid.
								for (MCPersonInfoKeShiModel model1 : model.getKeShiModelList()) {
									if (model1.getName().equals(mCurrentCityName) && model.getId().equals(model1.getPid())) {
										cityid = model1.getId();
										break;
									}
								}
							}
						}
					}

				} else if (MCPersonComInfoActivity.professTitle.equals(flag_tile)) {
					// Only proid is resolved here, so cityid and xid stay empty.
					if (null != infoModelList) {
						for (MCGetPersonInfoModel model : (List<MCGetPersonInfoModel>) infoModelList) {
							if (model.getWorkName().equals(mCurrentProviceName)) {
								proid = model.getWorkId();
								break;
							}
						}
					}

				}

				// For example, with province "A", city "B" and district "C", the label is "A B"
				// for STYLE_TWO, "A" for STYLE_ONE and "A B C" otherwise.
				if (type == STYLE_TWO) {
					selectAdd.setAreaString(mCurrentProviceName + " "
									+ mCurrentCityName, proid, cityid, xid,
							flag_tile);
				} else if (type == STYLE_ONE) {
					selectAdd.setAreaString(mCurrentProviceName, proid, cityid,
							xid, flag_tile);
				} else {
					selectAdd.setAreaString(mCurrentProviceName + " "
							+ mCurrentCityName + " " + mCurrentDistrictName,
							proid, cityid, xid, flag_tile);
				}
				// The positions are committed only here, so cancelling keeps the previously
				// confirmed positions for the next showDialog.
				mCurrentProviceNamePosition = tmp1;
				mCurrentCityNamePosition = tmp2;
				mCurrentDistrictNamePosition = tmp3;
				overdialog.cancel();
				break;
			case R.id.btn_cancel:
				overdialog.cancel();
				break;
		}

	}

	private void setUpData() {
		initProvinceDatas();
	}

	/**
	 * Builds province names and a name-to-children map from infoModelList. Province preselection
	 * compares each item's id with proId.
	 */
	private void setTwoData() {
		// Each child list is filtered to entries whose getPid contains the parent's id, which is a
		// substring test. The index of cityId is counted within that filtered list.
		if (null != this.infoModelList && !this.infoModelList.isEmpty()) {
			List<MCPersonInfoKeShiModel> list = this.infoModelList;
			mProvinceDatas = new String[list.size()];
			for (int i = 0; i < mProvinceDatas.length; i++) {
				MCPersonInfoKeShiModel proModel = list.get(i);
				mProvinceDatas[i] = proModel.getName();
				if (!TextUtils.isEmpty(proId) && proModel.getId().equals(proId)) {
					mCurrentProviceNamePosition = i;
				}
				List<MCPersonInfoKeShiModel> clistData = proModel.getKeShiModelList();
				List<MCPersonInfoKeShiModel> clistDatas = new ArrayList<MCPersonInfoKeShiModel>();
				for (MCPersonInfoKeShiModel model : clistData) {
					if (model.getPid().contains(proModel.getId())) {
						clistDatas.add(model);
					}
				}
				for (MCPersonInfoKeShiModel model : clistDatas) {
					if (!TextUtils.isEmpty(cityId) && model.getId().equals(cityId)) {
						mCurrentCityNamePosition = clistDatas.indexOf(model);
					}
				}

				String[] cityNames = new String[clistDatas.size()];

				for (int j = 0; j < cityNames.length; j++) {
					cityNames[j] = clistDatas.get(j).getName();

				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
		}

		// Defaults to the first province and its first child, then queues the bind message.
		// Because the message is queued on the same thread, handleMessage runs only after the
		// constructor has returned.
		mCurrentProviceName = mProvinceDatas[0];
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
		handler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Sends all three wheels' changes to onChanged and both buttons to onClick, which tells the
	 * buttons apart by view id.
	 */
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}


	/**
	 * Shows a loading indicator, then on a new thread reads three lines from the asset file, each
	 * a JSON array of bean rows for one level. It builds the name array and both maps, then posts
	 * to the handler, which dismisses the indicator.
	 */
	protected void initProvinceDatas() {
		LoadingDialogUtil.getInstance().showLoading(context, "加载中");
		new Thread() {

			@Override
			public void run() {
				AssetManager asset = context.getResources().getAssets();
				InputStream input = null;
				String pxs = "";
				String cxs = "";
				String xxs = "";
				try {
					input = asset.open(AppConfig.areaDataFileName);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(input));
					// The line order is fixed: provinces first, then cities, then districts.
					pxs = br.readLine();
					cxs = br.readLine();
					xxs = br.readLine();


					br.close();
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				} finally {
					try {
						if (input != null) {
							input.close();
						}
					} catch (IOException e3) {
						e3.printStackTrace();
					}
				}

				plistData = new Gson().fromJson(pxs,
						new TypeToken<List<bean>>() {
						}.getType());
				clistData = new Gson().fromJson(cxs,
						new TypeToken<List<bean>>() {
						}.getType());
				xlist = new Gson().fromJson(xxs,
						new TypeToken<List<bean>>() {
						}.getType());

				if (plistData != null && !plistData.isEmpty()) {
					mProvinceDatas = new String[plistData.size()];
					for (int i = 0; i < mProvinceDatas.length; i++) {
						bean proModel = plistData.get(i);
						mProvinceDatas[i] = proModel.n;
						if (!TextUtils.isEmpty(proId) && proModel.c.equals(proId)) {
							mCurrentProviceNamePosition = i;
						}
						List<bean> clistDatas = new ArrayList<bean>();
						for (bean model : clistData) {
							// A city belongs to a province when its p contains the province's c,
							// whereas a district below requires p to equal the city's c exactly.
							if (model.p.contains(proModel.c)) {
								clistDatas.add(model);
							}
						}
						for (bean model : clistDatas) {
							if (!TextUtils.isEmpty(cityId) && model.c.equals(cityId)) {
								mCurrentCityNamePosition = clistDatas.indexOf(model);
							}
							// XlistDatas is rebuilt for each city. When xId matches, the stored
							// district position is its index within that city's list.
							XlistDatas = new ArrayList<bean>();
							for (bean model1 : xlist) {
								if (model1.p.equals(model.c)) {
									XlistDatas.add(model1);
									if (model1.c.equals(xId)) {
										mCurrentDistrictNamePosition = XlistDatas.indexOf(model1);
									}
								}
							}

							String[] xNames = new String[XlistDatas.size()];

							for (int k = 0; k < XlistDatas.size(); k++) {
								xNames[k] = XlistDatas.get(k).n;

							}
							// District arrays are keyed by city name, which matches how
							// updateAreas looks them up.
							mDistrictDatasMap.put(model.n, xNames);
						}

						String[] cityNames = new String[clistDatas.size()];

						for (int j = 0; j < cityNames.length; j++) {
							cityNames[j] = clistDatas.get(j).n;

						}
						mCitisDatasMap.put(mProvinceDatas[i], cityNames);
					}
				}

				// These shared fields are written on the worker thread, and the posted message
				// hands all view work back to the handler's thread.
				mCurrentProviceName = mProvinceDatas[0];
				mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
				handler.obtainMessage(0).sendToTarget();

			}
		}.start();
	}

	/**
	 * Closes the dialog without reporting a selection or committing any positions.
	 */
	public void cancelDialog() {
		if (null != overdialog) {

		}
		overdialog.cancel();

	}

	/**
	 * Reads a whole asset into a UTF-8 string, with the buffer sized by available(). If an
	 * exception occurs before decoding, it logs the error and returns an empty string.
	 */
	public final String readHtml(Context context, String name) {
		String string = "";
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(name);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			string = new String(buffer, 0, buffer.length, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return string;
	}

}
