/*
 * Shows the points rules as a question-and-answer list built from two parallel string arrays and
 * fed to a SimpleAdapter, which binds each entry into the item layout.
 */
package com.evritec.store.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分规则
 */
public class IntegralRule extends BaseActivity {
	private Button backButton;
	private ListView listView;
	//规则：问题与回答
	private String[] questions = {
			"1000积分可以兑换什么？",
			"2000积分可以兑换什么？",
			"5000积分可以兑换什么？",
			"10000积分可以兑换什么？"
	};
	private String[] answers = {
			"1000积分可兑换10元红包。",
			"2000积分可兑换20元红包。",
			"5000积分可兑换50元红包。",
			"10000积分可兑换100元红包。"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_rule);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.rule_back);
		listView = (ListView) findViewById(R.id.rule_list);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegralRule.this.finish();
			}
		});
		ArrayList<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		// answers is indexed by the question's position, so it must be at least as long as
		// questions and kept in the same order.
		for (int i = 0; i < questions.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("question", questions[i]);
			map.put("answer", answers[i]);
			rules.add(map);
		}
		// Keys and view ids pair by array position: question goes to R.id.question and answer to
		// R.id.answer.
		SimpleAdapter adapter = new SimpleAdapter(this, rules, R.layout.integral_rule_item,
				new String[] { "question", "answer" }, new int[] { R.id.question, R.id.answer });
		listView.setAdapter(adapter);
	}
}
