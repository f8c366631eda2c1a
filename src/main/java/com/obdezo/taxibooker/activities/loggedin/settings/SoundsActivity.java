/*
 * Edits two sound notification flags, sound on accept and sound on approach. onResume copies the
 * model's flags into a local CustomerSoundSettings, and the switch listeners change only that
 * copy. Done writes the copy back to the model and calls updateNotifications; cancel discards it.
 * Both then invoke the finish handler that onCreate resolved by reflection on the group's callback
 * activity.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.CustomerSoundSettings;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.SwitchButtonTableCell;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoundsActivity extends ActivityEx {
	
	/**
	 * Resolved once in onCreate; it stays null when no usable callback method is found, and then
	 * done and cancel skip the callback.
	 */
	private Method _OnFinishHandler = null;
	/**
	 * Set as a side effect of getFinishHandler and used as the target when the handler is invoked.
	 */
	private Activity _CallBackActivity = null;
	private CustomerSoundSettings _SoundSettings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_SoundSettings = new CustomerSoundSettings();
		setContentView(R.layout.activity_sounds);
		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);
		Intent Sender = getIntent();
		// Expects the "ParentTab" extra to hold an ActivityTabType ordinal, and turns it back into
		// the enum value.
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		String Title = this.group().getCurrentActivityTitle();
		TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
		TitleView.setText(Title);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the flags on every resume, so unsaved switch changes are replaced by the model's
		// values.
		_SoundSettings.setSoundOnAccept(TaxiBookerModel.instance().soundNotifications().soundOnAccept());
		_SoundSettings.setSoundOnApproach(TaxiBookerModel.instance().soundNotifications().soundOnApproach());
		
		SwitchButtonTableCell PlaySoundOnAcceptCell = (SwitchButtonTableCell)findViewById(R.id.soundOnAccept);
		PlaySoundOnAcceptCell.setOn(_SoundSettings.soundOnAccept());
		PlaySoundOnAcceptCell.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than switch_off counts as on.
				if(checkedId == R.id.switch_off)
					_SoundSettings.setSoundOnAccept(false);
				else
					_SoundSettings.setSoundOnAccept(true);
			}
			
		});
		
		SwitchButtonTableCell PlaySoundOnApproachCell = (SwitchButtonTableCell)findViewById(R.id.soundOnApproach);
		PlaySoundOnApproachCell.setOn(_SoundSettings.soundOnApproach());
		PlaySoundOnApproachCell.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.switch_off)
					_SoundSettings.setSoundOnApproach(false);
				else
					_SoundSettings.setSoundOnApproach(true);
			}
			
		});
	}
	
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		boolean Result;
		Result = super.onContextItemSelected(item);
		
		return Result;
	}

	public void cancelClicked(View view){
		if(_OnFinishHandler != null){
			try {
				// Calls the no-argument handler on the callback activity; any reflection or
				// handler exception is swallowed.
				_OnFinishHandler.invoke(_CallBackActivity);
			} catch (IllegalArgumentException
					| IllegalAccessException
					| InvocationTargetException e) {	
				//Do nothing
			}
		}
	}

	public void doneClicked(View view){
		TaxiBookerModel Model = TaxiBookerModel.instance();
		// Copies both flags into the model before updateNotifications so it works with the new
		// values.
		Model.soundNotifications().setSoundOnAccept(_SoundSettings.soundOnAccept());
		Model.soundNotifications().setSoundOnApproach(_SoundSettings.soundOnApproach());
		Model.updateNotifications();
		if(_OnFinishHandler != null){
			try {
				_OnFinishHandler.invoke(_CallBackActivity);
			} catch (IllegalArgumentException
					| IllegalAccessException
					| InvocationTargetException e) {	
				//Do nothing
			}
		}
	}
	
	/**
	 * Returns null when the name is empty, the group has no callback id for this activity, that
	 * activity is not found, or it has no public no-argument method with that name. For example,
	 * "SoundsActivityDone" with a SettingsActivity callback resolves to its SoundsActivityDone
	 * method.
	 */
	private Method getFinishHandler(String handlerName){
		Method OnFinishHandler;
		if(TextUtils.isEmpty(handlerName)){
			OnFinishHandler = null;
		}else {
			OnFinishHandler = null;
			String CallbackActivityId = this.group().getCallbackActivity(this.activityId());
			if (TextUtils.isEmpty(CallbackActivityId)) {
				OnFinishHandler = null;
			} else {
				try {
					this._CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
					if(this._CallBackActivity != null) {
						OnFinishHandler = _CallBackActivity.getClass().getMethod(handlerName);
					}
				} catch (SecurityException
						| NoSuchMethodException e) {
				}
			}
		}
		return OnFinishHandler;
	}
		
}
