/*
 * Fills a drawer popup's ListView with CountryCodingV2.all(), showing each row as the region name,
 * two spaces and the calling code, e.g. "Taiwan  +886". popupWidth, anchorHeight,
 * mCurrentCountryCode and the callback are read once in onCreate, so they must be set before the
 * popup is shown. A tap passes the tapped region to the callback and dismisses the panel.
 */
package com.book.bo.weird.talk.aid.calling_code;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.book.bo.weird.talk.R;
import com.lxj.xpopup.core.DrawerPopupView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The region picker: every region with its calling code, mCurrentCountryCode marked. A tap hands
 * the region to callback and closes the panel. popupWidth is its width (0: as wide as it needs),
 * anchorHeight the space above the list.
 */
public class CountryCodePanelPop extends DrawerPopupView {
    public int popupWidth;
    public int anchorHeight;
    public CountryCodingV2 mCurrentCountryCode;
    private Function1<? super CountryCodingV2, Unit> callback;

    public CountryCodePanelPop(Context context) {
        super(context);
    }

    public Function1<? super CountryCodingV2, Unit> getCallback() {
        return callback;
    }

    public void setCallback(Function1<? super CountryCodingV2, Unit> callback) {
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bo_country_code_panel_pop;
    }

    @Override
    protected int getPopupWidth() {
        return popupWidth;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The list is built once here. The adapter, the check loop and the click handler all index
        // this same sorted list, so a row position always maps to the same region.
        List<CountryCodingV2> list = CountryCodingV2.all();
        ListView listView = findViewById(R.id.mListView);
        // Top padding leaves anchorHeight pixels of space above the first row.
        listView.setPadding(0, anchorHeight, 0, 0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<CountryCodingV2>(getContext(),
                android.R.layout.simple_list_item_activated_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform's activated layout returns a TextView that draws the checked state;
                // only its text and colour are changed.
                TextView view = (TextView) super.getView(position, convertView, parent);
                CountryCodingV2 item = list.get(position);
                view.setText(item.name() + "  " + item.getCallingCode());
                view.setTextColor(Color.BLACK);
                return view;
            }
        });
        for (int i = 0; i < list.size(); i++) {
            // Regions are matched by code, not by identity, because all() creates new objects on
            // every call. A null current region leaves no row checked.
            if (mCurrentCountryCode != null && list.get(i).getCode().equals(mCurrentCountryCode.getCode())) {
                listView.setItemChecked(i, true);
                // Also scrolls the list so the current region is in view when the panel opens.
                listView.setSelection(i);
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no callback set, a tap only closes the panel.
            if (callback != null) callback.invoke(list.get(position));
            dismiss();
        });
    }
}
