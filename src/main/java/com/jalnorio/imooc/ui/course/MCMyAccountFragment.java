/*
 * Account screen with three tabs. Each radio button in radio_group switches the fl_main container
 * to one child fragment. initView runs from onActivityCreated and finds the buttons through the
 * host activity, not the inflated view. It creates the three fragments once and keeps them in
 * fragmentList. Every switch recolours the buttons, hides each visible listed fragment, then adds
 * or shows the chosen one in a single transaction.
 */
package com.jalnorio.imooc.ui.course;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

public class MCMyAccountFragment extends BaseV4Fragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radio_group;
	private RadioButton get_credit;
	private RadioButton credit_card_balance;
	private RadioButton prepaid_card_balance;
	Fragment currentFragment;
	private FragmentManager mFragmentManager;
	private MCGetCreadFragement getCreadFragement;
	private FrameLayout fl_main;
	/**
	 * Holds the three tab fragments in button order; switchFragment hides only fragments in this
	 * list.
	 */
	private List<Fragment> fragmentList;
	private MCPrePaidCardBalanceFragment prePaidCardBalanceFragment;
	private MCCreditCardBalanceFragement myCreditFragment;
	RadioButton radioButton;
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_account_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until here because the lookups go through getActivity().
		initView();
	}

	private void initView() {
		// The child fragment manager keeps the tab fragments nested inside this fragment.
		mFragmentManager = getChildFragmentManager();
		fl_main = (FrameLayout) getActivity().findViewById(R.id.fl_main);
		radio_group = (RadioGroup) getActivity().findViewById(R.id.radio_group);
		get_credit = (RadioButton) getActivity().findViewById(
				R.id.get_credit);
		credit_card_balance = (RadioButton) getActivity().findViewById(
				R.id.credit_card_balance);
		prepaid_card_balance = (RadioButton) getActivity().findViewById(
				R.id.prepaid_card_balance);
		// The listener is set before the first switchFragment call. changeLayoutColor only changes
		// colours and does not check a button, so that first call does not fire this listener.
		radio_group.setOnCheckedChangeListener(this);

		fragmentList = new ArrayList<Fragment>();
		getCreadFragement = new MCGetCreadFragement();
		myCreditFragment = new MCCreditCardBalanceFragement();
		prePaidCardBalanceFragment = new MCPrePaidCardBalanceFragment();
		fragmentList.add(getCreadFragement);
		fragmentList.add(myCreditFragment);
		fragmentList.add(prePaidCardBalanceFragment);
		// The first tab shown is the get-credit fragment, with its button highlighted.
		switchFragment(getCreadFragement, get_credit);
	}

	private void switchFragment(Fragment fragment, RadioButton btn) {
		changeLayoutColor(btn);
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// The target fragment may be hidden here too. The show call later in the same transaction
		// reverses that, so only the target ends up visible.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (!fragmentList.get(i).isHidden()) {
				fragmentTransaction.hide(fragmentList.get(i));
			}
		}

		// 判断fragement是否添加
		if (!fragment.isAdded()) {
			// 添加并显示fragement
			fragmentTransaction.add(R.id.fl_main, fragment)
					.show(fragment).commit();
		} else {
			// A fragment added on an earlier switch is only shown again, so its state is kept and
			// it is not added twice.
			fragmentTransaction.show(fragment).commit();
		}
	}

	private void changeLayoutColor(RadioButton btn) {
		// Every button is first reset to black with no drawables. Then only the selected button
		// gets the theme colour and the underline drawable at its bottom.
		int color = getResources().getColor(R.color.theme_color);
		int color1 = getActivity().getResources().getColor(R.color.black);
		Drawable drawable = getResources().getDrawable(
				R.drawable.radio_blow_line);
		get_credit.setTextColor(color1);
		get_credit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		credit_card_balance.setTextColor(color1);
		credit_card_balance.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		prepaid_card_balance.setTextColor(color1);
		prepaid_card_balance.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		btn.setTextColor(color);
		btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// initView sets all three fragment fields, so the cached instances are used. With an
		// unknown id, currentFragment and radioButton keep their previous values and the last tab
		// is shown again.
		switch (checkedId) {
		case R.id.get_credit:
			if (getCreadFragement == null) {
				currentFragment = new MCGetCreadFragement();
			} else {
				currentFragment = getCreadFragement;
			}
			radioButton=get_credit;
			break;

		case R.id.credit_card_balance:

			if (myCreditFragment == null) {
				currentFragment = new MCCreditCardBalanceFragement();
			} else {
				currentFragment = myCreditFragment;
			}
			radioButton=credit_card_balance;
			break;
		case R.id.prepaid_card_balance:

			if (prePaidCardBalanceFragment == null) {
				currentFragment = new MCPrePaidCardBalanceFragment();
			} else {
				currentFragment = prePaidCardBalanceFragment;
			}
			radioButton=prepaid_card_balance;
			break;
		default:
			break;
		}

		switchFragment(currentFragment, radioButton);

	}

}
