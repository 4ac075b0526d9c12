/*
 * Shows a message above a list of button labels and reports the tapped label's position through
 * OnButtonClick. Callers set the message and labels with setMessage and addButton. onCreateView
 * finds the views and installs the item-click handler, then onActivityCreated fills them through
 * updateView.
 */
package com.normezo.watch.hmwatchmanager.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.normezo.watch.companion.R;

import java.util.ArrayList;
import java.util.List;

public class DialogMultiBtnFragment extends Fragment {

    public String message;
    public OnButtonClick buttonClickListener;
    /**
     * Defaults to empty, so a fragment that never gets addButton shows no rows.
     */
    public List<String> buttons = new ArrayList<>();

    //Views.
    public TextView messageView;
    public ListView listView;

    /**
     * Needs the views from onCreateView; each call builds a new adapter over the current list.
     */
    public final void updateView() {
        messageView.setText(message);
        final ButtonAdapter adapter = new ButtonAdapter(getActivity(), buttons);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Keeps the caller's list itself rather than a copy, and replaces any earlier listener.
     */
    public void addButton(List<String> btns, OnButtonClick listener) {
        this.buttonClickListener = listener;
        this.buttons = btns;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_multi_btn, container, false);
        messageView = (TextView) contentView.findViewById(R.id.dialog_msg);
        listView = (ListView) contentView.findViewById(R.id.dialog_multi_button_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes into buttons, so tapping the third label passes 2; taps are
                // ignored while no listener is set.
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(position);
                }
            }
        });
        return contentView;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static OnButtonClick getButtonClickListener(DialogMultiBtnFragment dialogMultiBtnFragment) {
        return dialogMultiBtnFragment.buttonClickListener;
    }

    public interface OnButtonClick {
        void onButtonClick(int index);
    }

    /**
     * Rows are recycled: a new row is inflated only when convertView is null, and its ViewHolder
     * is stored in the row's tag for reuse.
     */
    public class ButtonAdapter extends BaseAdapter {
        public Context context;
        public List<String> buttons = new ArrayList<>();

        public ButtonAdapter(Context context, List<String> buttons) {
            this.context = context;
            this.buttons = buttons;
        }

        @Override
        public int getCount() {
            return buttons.size();
        }

        @Override
        public Object getItem(int position) {
            return buttons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_multi_button, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(buttons.get(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;

            public ViewHolder(View view) {
                textView = (TextView) view.findViewById(R.id.dialog_multi_button_text);
            }
        }
    }
}
