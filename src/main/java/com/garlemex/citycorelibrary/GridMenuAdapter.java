package com.garlemex.citycorelibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Represents an basic ArrayAdapter for an grid menu
 */
public class GridMenuAdapter extends ArrayAdapter<GridMenuItem> {

    private Context context;
    
    /**
     * The same list handed to super. getCount and getView read it directly.
     */
    private ArrayList<GridMenuItem> items;
    
    /**
     * Instantiates a new grid menu adapter
     * 
     * @param context The application context
     * @param menuItemResourceId The grid menu item resource id
     * @param items The items for the grid menu adapter
     */
    public GridMenuAdapter(Context context, int menuItemResourceId, ArrayList<GridMenuItem> items){
        super(context, menuItemResourceId, items);
        this.context = context;
        this.items = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Recycled views are reused, and a new one is inflated only when none is offered.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_item, null);
        }
        
        GridMenuItem currentItem = items.get(position);
        
        ImageView im = (ImageView) convertView.findViewById(R.id.grid_menu_item_icon);
        TextView tv = (TextView) convertView.findViewById(R.id.grid_menu_item_text);
        
        // If any of these is null the view is returned unchanged, so a recycled view keeps its
        // previous icon and text.
        if (currentItem != null && im != null && tv != null){
            im.setImageResource(currentItem.getImageResourceId());
            tv.setText(currentItem.getTitle());
        }
        
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, so it must stay the same list the base class
        // holds.
        return items.size();
    }

}
