/*
 * onCreate flattens the twenty title arrays and twenty page arrays named in LayoutIdRes into two
 * parallel lists, in group order. The AutoCompleteTextView suggests from titles. When the customer
 * picks a title, it is looked up again in titles to find its page, which is turned into the extra
 * returned to the caller.
 */
package br.gov.norneto.nelmobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick search over the side menu's items: the customer types part of a title and picks one; the
 * screen returns (RESULT_OK, URL_STRING_SEARCH) the script that opens that item's page.
 */
public class QuickSearchActivity extends AppCompatActivity {

    /**
     * Parallel to pages: index k of titles names the page at index k of pages.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_search);
        int[] itemTitles = {LayoutIdRes.menuGroup0Items, LayoutIdRes.menuGroup1Items, LayoutIdRes.menuGroup2Items,
                LayoutIdRes.menuGroup3Items, LayoutIdRes.menuGroup4Items, LayoutIdRes.menuGroup5Items,
                LayoutIdRes.menuGroup6Items, LayoutIdRes.menuGroup7Items, LayoutIdRes.menuGroup8Items,
                LayoutIdRes.menuGroup9Items, LayoutIdRes.menuGroup10Items, LayoutIdRes.menuGroup11Items,
                LayoutIdRes.menuGroup12Items, LayoutIdRes.menuGroup13Items, LayoutIdRes.menuGroup14Items,
                LayoutIdRes.menuGroup15Items, LayoutIdRes.menuGroup16Items, LayoutIdRes.menuGroup17Items,
                LayoutIdRes.menuGroup18Items, LayoutIdRes.menuGroup19Items};
        int[] itemPages = {LayoutIdRes.menuChildList0, LayoutIdRes.menuChildList1, LayoutIdRes.menuChildList2,
                LayoutIdRes.menuChildList3, LayoutIdRes.menuChildList4, LayoutIdRes.menuChildList5,
                LayoutIdRes.menuChildList6, LayoutIdRes.menuChildList7, LayoutIdRes.menuChildList8,
                LayoutIdRes.menuChildList9, LayoutIdRes.menuChildList10, LayoutIdRes.menuChildList11,
                LayoutIdRes.menuChildList12, LayoutIdRes.menuChildList13, LayoutIdRes.menuChildList14,
                LayoutIdRes.menuChildList15, LayoutIdRes.menuChildList16, LayoutIdRes.menuChildList17,
                LayoutIdRes.menuChildList18, LayoutIdRes.menuChildList19};
        // A group's page array needs at least as many entries as its title array, or groupPages[j]
        // throws. Extra pages are ignored.
        for (int i = 0; i < itemTitles.length; i++) {
            String[] groupTitles = getResources().getStringArray(itemTitles[i]);
            String[] groupPages = getResources().getStringArray(itemPages[i]);
            for (int j = 0; j < groupTitles.length; j++) {
                titles.add(groupTitles[j]);
                pages.add(groupPages[j]);
            }
        }

        AutoCompleteTextView search = findViewById(R.id.quickSearchText);
        search.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, titles));
        search.setOnItemClickListener((parent, view, position, id) -> {
            // position counts rows in the filtered dropdown, not in the full list, so the title is
            // mapped back with indexOf. When a title appears in more than one group, the first
            // match wins: a title present in groups 2 and 5 always gets group 2's page.
            String page = pages.get(titles.indexOf(parent.getItemAtPosition(position)));
            Intent result = new Intent();
            // pix_qrcode is passed on unchanged. Any other page is a format pattern given ".htm"
            // as its argument.
            result.putExtra("URL_STRING_SEARCH", "pix_qrcode".equals(page) ? page : String.format(page, ".htm"));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
