/*
 * Keeps a stack of child activities inside one activity group, each entry holding a launch id,
 * title, callback id and previous id. startChildActivity pushes an entry and sets the group's
 * content to the new child's window. When a child finishes, the platform calls finishFromChild,
 * which destroys the top child, pops its entry and brings back the entry below, or finishes the
 * whole group once the root goes. The finish helpers only call finish on the current child and
 * rely on that callback to do the popping, while menu, search and back events are handed to the
 * current child.
 */
package com.obdezo.taxibooker.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * An extended ActivityGroup class which supports nesting of multiple child activities.
 * Back presses are forwarded to the current child activity.
 */
public class ActivityGroupEx extends ActivityGroup {

	// A collection of activity Ids used to support nesting of multiple child activities.
	protected ArrayList<ActivityInfo> _ActivityIdList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The guard keeps a list that is already set instead of replacing it.
		if(_ActivityIdList == null) {
			_ActivityIdList = new ArrayList<ActivityInfo>();
		}
	}
	
	/**
	 * With one entry left (Index 0) the root is destroyed and popped, and the group itself
	 * finishes. Otherwise the top child is destroyed and popped, and the entry below is started
	 * again under its stored id with its own intent, so the manager hands back that child's
	 * window, which becomes the content view; if no window comes back the content is left as it
	 * was.
	 */
	@Override
	public void finishFromChild(Activity child) {
		
		LocalActivityManager Manager = getLocalActivityManager();
		int Index = _ActivityIdList.size() - 1;
		
		if(Index < 1) {
			destroy(Manager, _ActivityIdList.get(Index).getActivityId());
			_ActivityIdList.remove(Index);
			finish();
		} else {
			destroy(Manager, _ActivityIdList.get(Index).getActivityId());
			_ActivityIdList.remove(Index); 
			Index--;
	
			// popping sub-activities.
			String LastActivityId = _ActivityIdList.get(Index).getActivityId();
			// The child below is still held by the manager, so its original intent can be read
			// back by id.
			Intent LastActivityIntent = Manager.getActivity(LastActivityId).getIntent();
			Window NewWindow = Manager.startActivity(LastActivityId, LastActivityIntent);
	
			if (NewWindow != null) {
				View LastView = NewWindow.getDecorView();
				setContentView(LastView);
			} 
		}
	}

	/**
	 * Returns false, so no menu is shown, when there is no current child; otherwise the child
	 * decides.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Activity currentActivity = getCurrentActivity();
		
		return (currentActivity == null) ? 
				false : 
					currentActivity.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return getCurrentActivity().onOptionsItemSelected(item);
	}
	
	/**
	 * Search goes to the current child; an ActivityEx child returns false and so declines it.
	 */
	@Override
	public boolean onSearchRequested() {
		return getCurrentActivity().onSearchRequested();
	}
	
	/**
	 * Back is handled by the current child, not the group: an ActivityEx child at stack depth 1
	 * opens its title view's context menu, while deeper children fall through to
	 * Activity.onBackPressed, which finishes the child and so reaches finishFromChild.
	 */
	@Override
	public void onBackPressed() {
		if(getCurrentActivity() != null) { 
			getCurrentActivity().onBackPressed();
		}
	}
	
	/**
	 * Shows any view as the group's content without touching the stack.
	 */
	public void replaceView(View view) {
		setContentView(view);
	}
	
	/**
	 * The loop runs size-1 times, each pass finishing whichever child is current; every finish
	 * pops one entry through finishFromChild, so only the root remains. Example: 3 entries give 2
	 * finishes.
	 */
	public void finishAllExceptRoot() {
		LocalActivityManager Manager = getLocalActivityManager();
		
		for(int I = _ActivityIdList.size() - 1; I > 0; --I)	{
			Activity CurActivity = Manager.getCurrentActivity();
			if(CurActivity != null) {
				CurActivity.finish();
			}	
		}
	}
	
	/**
	 * One more pass than finishAllExceptRoot: the last finish reaches the root, and
	 * finishFromChild then finishes the group too.
	 */
	public void finishAll() {
		LocalActivityManager Manager = getLocalActivityManager();
		
		for(int I = _ActivityIdList.size() - 1; I >= 0; --I)	{
			Activity CurActivity = Manager.getCurrentActivity();
			if(CurActivity != null) {
				CurActivity.finish();
			}	
		}
	}
	
	/**
	 * Returns the bottom entry's id, or an empty string when the stack is empty.
	 */
	public String rootActivityId() {
		String RootActivityId = (_ActivityIdList.size() > 0) ? 
				_ActivityIdList.get(0).getActivityId() :
					"";

		return RootActivityId;
	}
	
	/**
	 * The entry is pushed before the child starts, so an ActivityEx created during startActivity
	 * gets its own id from getCurrentActivityId when it calls setParentTab. If no window comes
	 * back or starting throws, the entry is popped again and the exception is dropped, leaving the
	 * stack as before.
	 */
	public void startChildActivity(String activityId, String title, Intent activityIntent, String callbackActivityId, String prevActivtyId) {
		
		// A null callback id is stored as an empty string, matching what the shorter overload
		// stores.
		if(callbackActivityId == null) {
			callbackActivityId = "";
		}
		
		LocalActivityManager Manager = getLocalActivityManager();
		ActivityInfo NewActivityInfo = new ActivityInfo(activityId, title, callbackActivityId, prevActivtyId);
		_ActivityIdList.add(NewActivityInfo);
		try {
			Window ChildWindow = Manager.startActivity(activityId, activityIntent);
			
			if (ChildWindow != null) {
				View ChildView = ChildWindow.getDecorView();
				setContentView(ChildView);
			} else {
				_ActivityIdList.remove(NewActivityInfo);
			}
		}
		catch(Exception ex) {
			_ActivityIdList.remove(NewActivityInfo);
		}
	}
	
	/**
	 * Behaves like the five-argument form with empty callback and previous ids.
	 */
	public void startChildActivity(String activityId, String title, Intent activityIntent) {
		
		LocalActivityManager Manager = getLocalActivityManager();
		ActivityInfo NewActivityInfo = new ActivityInfo(activityId, title, "", "");
		_ActivityIdList.add(NewActivityInfo);
		try {
			Window ChildWindow = Manager.startActivity(activityId, activityIntent);
			
			if (ChildWindow != null) {
				View ChildView = ChildWindow.getDecorView();
				setContentView(ChildView);
			} else {
				_ActivityIdList.remove(NewActivityInfo);
			}
		} 
		catch(Exception ex) {
			_ActivityIdList.remove(NewActivityInfo);
		}
	}
	
	/**
	 * Searches from the top down, so when an id appears more than once the newest entry's callback
	 * id is returned; an absent id yields an empty string. activityId must not be null.
	 */
	public String getCallbackActivity(String activityId)  {
		String callbackActivityId = "";
		
		int Index = _ActivityIdList.size() - 1;
		
		for(int I = Index; I >= 0; --I) {
			if(activityId.compareTo(_ActivityIdList.get(I).getActivityId()) == 0) {
				callbackActivityId = _ActivityIdList.get(I).getCallbackActivityId();
				break;
			}
		}
		
		return callbackActivityId;
	}
	
	/**
	 * On an empty stack get(-1) throws, which is caught, so an empty title is returned.
	 */
	public String getCurrentActivityTitle() {
		String Title = "";
		try {
			int Index = _ActivityIdList.size() - 1;
			ActivityInfo CurActivityInfo = _ActivityIdList.get(Index);
			Title = CurActivityInfo.getTitle();
		}
		catch(Exception ex) {
		}
		
		return Title;
	}
	
	/**
	 * On an empty stack the index exception is caught and nothing changes.
	 */
	public void setCurrentActivityTitle(String val) {
		try {
			int Index = _ActivityIdList.size() - 1;
			ActivityInfo CurActivityInfo = _ActivityIdList.get(Index);
			CurActivityInfo.setTitle(val);
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * Reads the top entry's previous id, then returns the title of the newest entry carrying that
	 * id; the result is empty when the previous id is empty or no entry matches.
	 */
	public String getPreviosActivityTitle() {
		String Title = "";
		String PreviousActivityId = "";
		try {
			PreviousActivityId = getPrevActivityId();
			if(!TextUtils.isEmpty(PreviousActivityId)) {
				int Index = _ActivityIdList.size() - 1;
				for(int I = Index; I >= 0; --I) {
					if(PreviousActivityId.compareTo(_ActivityIdList.get(I).getActivityId()) == 0) {
						Title = _ActivityIdList.get(I).getTitle();
						break;
					}
				}
			}
		}
		catch(Exception ex) {
		}
		
		return Title;
	}
	
	/**
	 * Top entry's id, or an empty string on an empty stack.
	 */
	public String getCurrentActivityId() {
		String ActivityId = "";
		try {
			int Index = _ActivityIdList.size() - 1;
			ActivityInfo CurActivityInfo = _ActivityIdList.get(Index);
			ActivityId = CurActivityInfo.getActivityId();
		}
		catch(Exception ex) {
			
		}
		
		return ActivityId;
	}
	
	/**
	 * Top entry's stored previous id, or an empty string on an empty stack.
	 */
	public String getPrevActivityId() {
		String PrevActivityId = "";
		try {
			int Index = _ActivityIdList.size() - 1;
			ActivityInfo CurActivityInfo = _ActivityIdList.get(Index);
			PrevActivityId = CurActivityInfo.getPrevActivtyId();
		}
		catch(Exception ex) {
			
		}
		
		return PrevActivityId;
	}
	
	/**
	 * Finishes only the current child; the entry is popped later in finishFromChild.
	 */
	public void finishCurrent() {
		LocalActivityManager Manager = getLocalActivityManager();
		Activity CurActivity = Manager.getCurrentActivity();
		if(CurActivity != null) {
			CurActivity.finish();
		}	
	}
	
	/**
	 * Finishes the children above the newest entry with activityId, one per pass, so that entry
	 * ends on top. Example: 4 entries with the target at index 1 run I = 3 and 2, two finishes,
	 * leaving indexes 0 and 1. An id not on the stack changes nothing.
	 */
	public void finishExcept(String activityId) {
	
		try {  
			int ActivityIndex = findInActivityBackStack(activityId);
			if(ActivityIndex != -1) {
				LocalActivityManager Manager = getLocalActivityManager();
				
				for(int I = _ActivityIdList.size() - 1; I > ActivityIndex; --I)	{
					Activity CurActivity = Manager.getCurrentActivity();
					if(CurActivity != null) {
						CurActivity.finish();
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Index of the newest entry with this id, or -1 when none matches.
	 */
	private int findInActivityBackStack(String activityId) {
		
		int activityIndex = -1;
		
		int Index = _ActivityIdList.size() - 1;
		
		for(int I = Index; I >= 0; --I) {
			if(activityId.compareTo(_ActivityIdList.get(I).getActivityId()) == 0) {
				activityIndex = I;
				break;
			}
		}
		return activityIndex;
	}

    /**
     * Destroys the child by id, then uses reflection on the manager's private id-to-record map and
     * record list to remove that id's record from both. Any reflection failure, such as a field
     * name not found, is printed and leaves only the destroyActivity step done.
     */
    private void destroy(LocalActivityManager activityManager, String id) {
    	
		if (activityManager == null)
			return;

        activityManager.destroyActivity(id, false);
        // Also drop the stale record from the manager's internal collections.
        try {
            Field ActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
            if (ActivitiesField != null) {
                ActivitiesField.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Object> Activities = (Map<String, Object>) ActivitiesField.get(activityManager);
                if (Activities != null) 
					Activities.remove(id);

                Field ActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
                if (ActivityArrayField != null) {
                    ActivityArrayField.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    ArrayList<Object> ActivityArray = (ArrayList<Object>) ActivityArrayField.get(activityManager);
                    if (ActivityArray != null) {
                        for (Object record: ActivityArray) {
                            Field IdField = record.getClass().getDeclaredField("id");
                            if (IdField != null) {
                                IdField.setAccessible(true);
                                String Id = (String) IdField.get(record);
                                if (id.equals(Id)) {
                                    // Breaking straight after the removal ends the for-each before
                                    // it steps on the changed list, which would throw
                                    // ConcurrentModificationException.
                                    ActivityArray.remove(record);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Zero until onCreate has created the list.
	 */
	public int activityCount() {
		return (_ActivityIdList == null ? 0 : _ActivityIdList.size());
	}
	
	/**
	 * One stack entry; only its title can change after construction.
	 */
	private class ActivityInfo {
		// A string used as key to launch an activity in the group. 
		private String _ActivityId;
		private String _Title; 
		private String _CallbackActivityId;
		private String _PrevActivtyId;
		
		public ActivityInfo(String activityId, String title, String callbackId, String prevActivityId) {
			_ActivityId = activityId;
			_Title = title;
			_CallbackActivityId = callbackId;
			_PrevActivtyId = prevActivityId;
		}
		
		public String getActivityId() {
			return _ActivityId;
		}
		
		public String getTitle() {
			return _Title;
		}
		
		public void setTitle(String val) {
			_Title = val;
		}
		
		public String getCallbackActivityId() {
			return _CallbackActivityId;
		}
		
		public String getPrevActivtyId() {
			return _PrevActivtyId;
		}
		
	}
}
