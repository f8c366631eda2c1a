/*
 * Adapter for Android list and drop-down views that shows items as a title and subtitle and
 * filters them by a typed prefix. Items that implement IDescriptionLine fill the two text views;
 * other items leave the view's text untouched. The first filter pass copies the visible list into
 * a master list. From then on, add, insert and remove change the master list, and the visible list
 * changes only when publishResults swaps in a new filter result. Mutators take a lock only when
 * the master list exists, because the filter thread reads that list.
 */
package com.obdezo.taxibooker.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obdezo.taxibooker.interfaces.IDescriptionLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListArrayAdapter<T> extends BaseAdapter implements Filterable 
{
    /**
     * View ids of the title and subtitle TextViews; 0 means the inflated root view is itself the
     * TextView.
     */
    private int _SubTitleId, _TitleId;

    /**
     * Null until the first filter pass; after that it holds every item, while _Objects holds only
     * the current filter result.
     */
    private ArrayList<T> _OriginalValues;
    private ArrayFilter _Filter;

    private Context _Context;
    
    private LayoutInflater _Inflater;
    
    private int _DropDownResource;
    private int _Resource;
    
    /**
     * The list that is shown: count, getItem and getPosition all read it.
     */
    private List<T> _Objects;
    
    /**
     * Guards _OriginalValues between UI-thread mutators and the filter's background thread.
     */
    private final Object _Lock = new Object();
    
    /**
     * Once set to false it stays false only until the next notifyDataSetChanged call, which sets
     * it back to true.
     */
    private boolean _NotifyOnChange = true;

    public ListArrayAdapter(Context context, int resource, int key_title, int key_subtitle) 
    {
    	init(context, resource, key_title, key_subtitle, new ArrayList<T>());
    }

    public ListArrayAdapter(Context context, int resource, int key_title, int key_subtitle, T[]  objects)
    {
    	// Arrays.asList gives a fixed-size list backed by the caller's array, so add, insert and
    	// remove on _Objects need a list from another constructor or a prior filter pass.
    	init(context, resource, key_title, key_subtitle, Arrays.asList(objects));        
    }
    /**
     * The same resource id serves both the normal and the drop-down layouts until
     * setDropDownViewResource changes the drop-down one.
     */
    private void init(Context context, int resource, int key_title, int key_subtitle, List<T> objects)
    {
        _Context = context;
    	_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _DropDownResource = resource;
        _Resource = resource;
        _Objects = objects;
        _TitleId = key_title;
        _SubTitleId = key_subtitle;    	
    }
    
    public ListArrayAdapter(Context context, int resource,int key_title, int key_subtitle, List<T> objects) 
    {
        init(context, resource, key_title, key_subtitle, objects);
    }

    /**
     * These constructors pass resource 0, so getView and getDropDownView need a layout from
     * setDropDownViewResource or a subclass.
     */
    public ListArrayAdapter(Context context, int key_title, int key_subtitle) 
    {
        init(context, 0, key_title, key_subtitle, new ArrayList<T>());
    }
    
    public ListArrayAdapter(Context context, int key_title, int key_subtitle, T[]  objects)
    {
        init(context, 0, key_title, key_subtitle, Arrays.asList(objects));        
    }    

    public ListArrayAdapter(Context context, int key_title, int key_subtitle, List<T> objects) 
    {
        init(context, 0, key_title, key_subtitle, objects);
    }    
    
    
    public void add(T object) 
    {
    	// While a filter is in effect, the new item goes into the master list and shows up only
    	// after the next filter pass.
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    			_OriginalValues.add(object);
                if (_NotifyOnChange) notifyDataSetChanged();
    		}
    	}
    	else
    	{
		    _Objects.add(object);
		    
		    if (_NotifyOnChange) notifyDataSetChanged();
    	}
    }

    public void addAll(Collection<? extends T> collection)
    {
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    			_OriginalValues.addAll(collection);
                if (_NotifyOnChange) notifyDataSetChanged();
    		}
    	}
    	else
    	{
		    _Objects.addAll(collection);
		    
		    if (_NotifyOnChange) notifyDataSetChanged();
    	}
    }
    
    public void setList(Collection<? extends T> collection)
    {
    	// An empty collection leaves the current items in place instead of clearing them.
    	if (collection.size() > 0)
    	{
		    if (_OriginalValues != null)
		    {
		    	synchronized (_Lock)
		    	{
		    		_OriginalValues.clear();
				    _OriginalValues.addAll(collection);
				    
				    if (_NotifyOnChange) notifyDataSetChanged();
		    	}
		    }
			else
			{
				_Objects.clear();
			    _Objects.addAll(collection);
			    
			    if (_NotifyOnChange) notifyDataSetChanged();
			}
    	}
    }
    
    public void addAll(T ... items)
    {
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    	        for (T element : items)
    	            _OriginalValues.add(element);
    			
                if (_NotifyOnChange) notifyDataSetChanged();
    		}
    	}
    	else
    	{
	        for (T element : items)
	        	_Objects.add(element);
		    
		    if (_NotifyOnChange) notifyDataSetChanged();
    	}    	
    }    

    public void clear()  
    {
    	// The master list is cleared and dropped, so the adapter returns to unfiltered mode and
    	// the next filter pass snapshots the now-empty _Objects.
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    			_OriginalValues.clear();
    			_OriginalValues = null;
    		}
		    _Objects.clear();
    	}
    	else
    	{
		    _Objects.clear();
    	}
    	    	
        if (_NotifyOnChange) notifyDataSetChanged();
    }
    
    /**
     * Reuses convertView when one is given and inflates the resource otherwise, then fills the
     * title and subtitle from the item at the position.
     */
    public View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) 
    {
        View view;
        TextView TitleTextView;
        TextView SubTitleTextView;
        
        if (convertView == null) 
        {
            view = _Inflater.inflate(resource, null);
        } 
        else 
        {
        	view = convertView;
        }
        
        T CItem = getItem(position);
        if (CItem != null)
        {
        	// When an id is 0 the root view is cast to TextView, so the layout root must then be a
        	// TextView.
        	if (_TitleId == 0)
        		TitleTextView = (TextView)view;
        	else
        		TitleTextView = (TextView)view.findViewById(_TitleId);
            if (_SubTitleId == 0)
            	SubTitleTextView = (TextView)view;
            else
            	SubTitleTextView = (TextView)view.findViewById(_SubTitleId);
        	
        	if (CItem instanceof IDescriptionLine)
        	{
		        IDescriptionLine CurItem = (IDescriptionLine)CItem;
				
				
				TitleTextView.setText(CurItem.description());
		        SubTitleTextView.setText(CurItem.descriptionEx() == null ? "" : CurItem.descriptionEx());
		        
		        // A null or empty secondary description hides the subtitle row completely instead
		        // of leaving a blank line.
		        SubTitleTextView.setVisibility((TextUtils.isEmpty(SubTitleTextView.getText())) ? View.GONE : View.VISIBLE);
		        // The item is stored as the view's tag so click handlers can get it back from the
		        // view.
		        view.setTag(CurItem);
		        
		        // Only an item with id 0 sets a transparent background; other ids keep whatever
		        // background the layout or recycled view has.
		        if(CurItem.id()==0)
		        	view.setBackgroundColor(Color.TRANSPARENT);
        	}
        }
        
        return view;
    }    
    
    public Context getContext()
    {
    	return _Context;
    }

    public int getCount()  
    {
        return _Objects.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent, _DropDownResource);
    }
    
    public Filter getFilter() 
    {
        if (_Filter == null)
            _Filter = new ArrayFilter();
        
    	return _Filter;
    }

    public T getItem(int position)  
    {
        return _Objects.get(position);
    }

    public long getItemId(int position)  
    {
        // The id is just the position, so it changes when the list is filtered or sorted.
        return position;
    }

    public int getPosition(T item)  
    {
        return _Objects.indexOf(item);
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {   
        return createViewFromResource(position, convertView, parent, _Resource);
    }    

    public void insert(T object, int index) 
    {
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    			_OriginalValues.add(index, object);
                if (_NotifyOnChange) notifyDataSetChanged();
    		}
    	}
    	else
    	{
    		_Objects.add(index, object);

            if (_NotifyOnChange) notifyDataSetChanged();
    	}
    }

    public void notifyDataSetChanged() 
    {
        // Resetting the flag after notifying means setNotifyOnChange(false) batches changes only
        // until this method is next called.
        super.notifyDataSetChanged();
        _NotifyOnChange = true;
    }

    public void remove(T object) 
    {
    	// While filtering is active, the item leaves the master list only, and the visible list
    	// keeps it until the next filter pass.
    	if (_OriginalValues != null)
    	{
    		synchronized (_Lock)
    		{
    			_OriginalValues.remove(object);
    		}
    	}
    	else
    	{
    		_Objects.remove(object);
    	}

        if (_NotifyOnChange) notifyDataSetChanged();
    }

    public void setDropDownViewResource(int resource) 
    {
        _DropDownResource = resource;
    }    

    public void setNotifyOnChange(boolean notifyOnChange) 
    {
        _NotifyOnChange = notifyOnChange;
    }

    public void sort(Comparator<? super T> comparator)
    {
        // Only the visible list is sorted; the master list keeps its order, so a later filter pass
        // gives unsorted results.
        Collections.sort(_Objects, comparator);
        if (_NotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Runs performFiltering on the Filter's worker thread and publishResults on the UI thread.
     */
    private class ArrayFilter extends Filter 
    {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) 
        {
            FilterResults Results = new FilterResults();

            // The first call snapshots the visible list, so later filter passes always start from
            // the full set rather than from an earlier result.
            if (_OriginalValues == null) 
            {
                synchronized (_Lock) 
                {
                    _OriginalValues = new ArrayList<T>(_Objects);
                }
            }

            // A null or empty prefix restores a copy of every item, including items that do not
            // implement IDescriptionLine.
            if (prefix == null || prefix.length() == 0) 
            {
                synchronized (_Lock)
                {
                    ArrayList<T> ArrList = new ArrayList<T>(_OriginalValues);
                    Results.values = ArrList;
                    Results.count = ArrList.size();
                }
            }
            else 
            {
                // Matching is case-insensitive because both the prefix and the description are
                // lowercased.
                String PrefixString = prefix.toString().toLowerCase();

                ArrayList<T> Values;
                synchronized (_Lock)
                {
                    // Copying under the lock lets the matching loop run unlocked while UI-thread
                    // mutators change the master list.
                    Values = _OriginalValues != null ? new ArrayList<T>(_OriginalValues) : new ArrayList<T>();
                }
                int Count = Values.size();

                ArrayList<Object> NewValues = new ArrayList<Object>(Count);

                for (int i = 0; i < Count; i++) 
                {
                    T Value = Values.get(i);
                    // For a non-empty prefix, items that do not implement IDescriptionLine are
                    // always dropped.
                    if (Value instanceof IDescriptionLine)
                    {
	                    String ValueText = ((IDescriptionLine)Value).description().toLowerCase();
	
	                    // First match against the whole, non-splitted value
	                    if (ValueText.startsWith(PrefixString)) 
	                    {
	                        NewValues.add(Value);
	                    }
	                    else 
	                    {
	                        // For "central station" and prefix "sta", the whole text does not
	                        // start with "sta", but the word "station" does, so the item matches
	                        // and the loop breaks to avoid adding it twice.
	                        final String[] Words = ValueText.split(" ");
	                        final int WordCount = Words.length;
	
	                        // Start at index 0, in case valueText starts with space(s)
	                        for (int K = 0; K < WordCount; K++) 
	                        {
	                            if (Words[K].startsWith(PrefixString)) 
	                            {
	                                NewValues.add(Value);
	                                break;
	                            }
	                        }
	                    }
                    }
                }

                Results.values = NewValues;
                Results.count = NewValues.size();
            }

            return Results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults Results) 
        {
            //noinspection unchecked
            _Objects = (ArrayList<T>) Results.values;
            // An empty result invalidates the data set instead of reporting it changed.
            if (Results.count > 0) 
            {
                notifyDataSetChanged();
            } else 
            {
                notifyDataSetInvalidated();
            }
        }
    }

}
