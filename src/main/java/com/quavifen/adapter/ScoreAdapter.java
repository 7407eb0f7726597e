/*
 * Fills LogAdapter's five row texts for a score log entry. The last text prefixes the score label
 * string to integral.
 */
package com.quavifen.adapter;

import android.content.Context;

import com.quavifen.bean.ScoreBean;
import com.quavifen.ytsl.R;

/**
 * 积分记录：来源、备注、时间、积分变动和变动后的积分余额，行布局与易币记录相同。
 */
public class ScoreAdapter extends LogAdapter<ScoreBean> {

	public ScoreAdapter(Context context) {
		super(context);
	}

	@Override
	protected String[] texts(ScoreBean bean) {
		return new String[] { bean.source, bean.note, bean.time, bean.score, context.getString(R.string.jifen) + bean.integral };
	}
}
