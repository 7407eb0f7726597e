/*
 * Fills LogAdapter's five row texts for a coin log entry. The last text prefixes the balance label
 * string to funds.
 */
package com.quavifen.adapter;

import android.content.Context;

import com.quavifen.bean.CoinBean;
import com.quavifen.ytsl.R;

/**
 * 易币记录：来源、备注、时间、变动金额和变动后的余额。
 */
public class CoinAdapter extends LogAdapter<CoinBean> {

	public CoinAdapter(Context context) {
		super(context);
	}

	@Override
	protected String[] texts(CoinBean bean) {
		// 变动金额带着正负号（收入 +，支出 -）
		return new String[] { bean.source, bean.note, bean.time, bean.money, context.getString(R.string.syyibi) + bean.funds };
	}
}
