package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;
import jp.cdjapan.ebook.android.R;

/**
 * Tab 2 of the viewer's menu: the markings of the open book. A marking is opened by a tap;
 * the checked ones are deleted with the delete button.
 */
public class MarkingActivity extends Activity {
    private PageViewActivity viewer;
    private final List<Highlight> checked = new ArrayList<Highlight>();
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marking_tab);
        // The viewer comes from a static field. With no open viewer or book view, the tab closes
        // at once.
        viewer = PageViewActivity.current;
        if (viewer == null || viewer.getBookView() == null) {
            finish();
            return;
        }
        // The adapter reads this same list on every call, and it isn't copied here.
        final List<Highlight> markings = viewer.getMarkings();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return markings.size();
            }

            @Override
            public Object getItem(int position) {
                return markings.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(MarkingActivity.this).inflate(R.layout.marking_item, parent, false);
                }
                final Highlight marking = markings.get(position);
                // The color index must lie within MARKING_COLORS, or this throws.
                convertView.findViewById(R.id.markingColor).setBackgroundColor(
                        PageViewActivity.MARKING_COLORS[marking.getColorIndex()]);
                ((TextView) convertView.findViewById(R.id.markingText)).setText(marking.getText());
                ((TextView) convertView.findViewById(R.id.markingNote)).setText(marking.roundedRatio() + "%");
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.markingCheckBox);
                // The listener is cleared before setChecked, because a recycled row's old listener
                // would otherwise add or remove the previous marking.
                checkBox.setOnCheckedChangeListener(null);
                // Checked state is matched with Highlight's equals, not by position.
                checkBox.setChecked(checked.contains(marking));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checked.add(marking);
                        } else {
                            checked.remove(marking);
                        }
                        // Delete is enabled only while at least one marking is checked.
                        findViewById(R.id.deleteButton).setEnabled(!checked.isEmpty());
                    }
                });
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.markingList);
        list.setEmptyView(findViewById(R.id.markingEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ranges are opened as a location: digits as a page number, anything else as a
                // URI. Then the whole menu closes, through the tab host parent when there is one.
                viewer.getBookView().openURI(markings.get(position).getRanges());
                (getParent() != null ? getParent() : MarkingActivity.this).finish();
            }
        });
        // The button starts disabled because nothing is checked yet.
        findViewById(R.id.deleteButton).setEnabled(false);
    }

    public void onDeleteButton(View view) {
        for (Highlight marking : checked) {
            viewer.removeMarking(marking);
        }
        // The set is cleared after removal, so rows redrawn by notifyDataSetChanged come back
        // unchecked.
        checked.clear();
        view.setEnabled(false);
        adapter.notifyDataSetChanged();
    }
}
