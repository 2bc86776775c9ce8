/*
 * Shows a fixed description layout, and its setup, init and refresh methods are all empty, so
 * courseId is never assigned here.
 */
package com.android.ui;

import android.os.Bundle;

import com.android.logic.TTActivity;
import com.android.tbdexam.R;

public class EbbinghausDescriptActivity extends TTActivity {
	
    public int courseId;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebbinghausdescript);
		initialize();
		
	}
	
	private void initialize(){
		
	}
	
	@Override
	public void init() {
		
	}
	
	@Override
	public void refresh(Object... param) {
	}
}
