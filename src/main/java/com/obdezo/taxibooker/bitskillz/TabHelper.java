/*
 * Works out which tab's activity group owns the current child screen and, if asked, which method
 * on another activity in that group to call when the child closes. The constructor reads the tab
 * ordinal, the callback activity id and the handler name from the Intent. It looks the activity up
 * through the group's LocalActivityManager and finds the method by reflection. closeChildActivity
 * later invokes that method, and the title getters read from the same group.
 */
package com.obdezo.taxibooker.bitskillz;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.ui.ActivityGroupEx;

import java.lang.reflect.Method;

public class TabHelper {
	private ActivityTabType _ParentTab;
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;
    
	public TabHelper(Intent data){
		Bundle b = data.getExtras();
		int parentTabOrdinal = b.getInt("ParentTab");
		// The stored int is used as an index into ActivityTabType.values(), so it must be a valid
		// ordinal or an ArrayIndexOutOfBoundsException is thrown.
		_ParentTab = ActivityTabType.values()[parentTabOrdinal];
		String id = b.getString("CallbackActivityId");
		String handler = data.getStringExtra("FinishHandler");
		_OnFinishHandler = getFinishHandler(handler, id);
	}

    private Method getFinishHandler(String handler, String id) {
    	Method m = null;
    	
    	// A missing handler name or activity id leaves no handler, and closeChildActivity then
    	// does nothing.
    	if (TextUtils.isEmpty(handler)) return null;
    	if (TextUtils.isEmpty(id)) return null;
    	
    	try {
			// The callback activity is stored as a side effect, because closeChildActivity needs
			// it as the target of the call; any exception during lookup is printed and leaves m
			// null.
			_CallBackActivity = groupActivityManager().getActivity(id);
			if (_CallBackActivity != null){
				Class<? extends Activity> c = _CallBackActivity.getClass();
				// getMethod with no parameter types only matches a public no-argument method,
				// including inherited ones.
				m = c.getMethod(handler);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;
	}

	public LocalActivityManager groupActivityManager() {
    	ActivityGroupEx group = group();
    	return group != null ? group.getLocalActivityManager() : null;    	
    }    

	public ActivityGroupEx group(){
    	ActivityGroupEx group;
         
    	switch (_ParentTab) {
		case Home:
			group = com.obdezo.taxibooker.activitygroups.Home.group;
			break;
		case History:
			group = com.obdezo.taxibooker.activitygroups.History.group;
			break;
		case Share:
			group = com.obdezo.taxibooker.activitygroups.ShareGroup.group;
			break;
		case Settings:
			group = com.obdezo.taxibooker.activitygroups.Settings.group;
			break;
		// Tabs not listed give no group, so groupActivityManager returns null.
		default:
			group = null;
		}
    	return group;
    }
    
    public void closeChildActivity(){
    	if (_OnFinishHandler != null) {
    		try {
				// Any exception from the reflective call is swallowed, so closing never propagates
				// an error.
				_OnFinishHandler.invoke(_CallBackActivity);
			} catch (Exception e) { }
    	}
    }
    
    public CharSequence getCurrentActivityTitle(){
		return group().getCurrentActivityTitle();
	}
	
	public CharSequence getPreviosActivityTitle(){
		return group().getPreviosActivityTitle();
	}


}
