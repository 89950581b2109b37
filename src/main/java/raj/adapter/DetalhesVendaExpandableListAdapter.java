/*
 * Backs an ExpandableListView from two structures the caller owns. groupList fixes the number and
 * order of groups, and collection maps each group title to its child lines. Every count and child
 * lookup goes through filhos, which turns a position into the title stored there, so children are
 * found by a group's text, not its index. Rows reuse convertView when one is offered and fill
 * text1 of the platform's stock layouts.
 */
package raj.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Expandable list of a sale's details: one group per title in groupList ("Itens",
 * "Forma Pagamento", "Log"), whose children are the lines that collection maps to that title. A
 * title with no entry in collection shows no children. Each line may hold several text lines.
 */
public class DetalhesVendaExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The three fields hold the caller's objects by reference and are read on every call, so edits
     * the caller makes later show up the next time the list queries the adapter.
     */
    private final Context context;
    private final ArrayList<String> groupList;
    private final Map<String, ArrayList<String>> collection;

    public DetalhesVendaExpandableListAdapter(Context context, ArrayList<String> groupList, Map<String, ArrayList<String>> collection) {
        this.context = context;
        this.groupList = groupList;
        this.collection = collection;
    }

    /**
     * Resolves a position to its title, then to that title's lines. A title missing from
     * collection gets a new empty list, so counts return 0 instead of failing, but a position
     * outside groupList still throws.
     */
    private ArrayList<String> filhos(int groupPosition) {
        ArrayList<String> lista = collection.get(groupList.get(groupPosition));
        return lista != null ? lista : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return filhos(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return filhos(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list offers no recycled row. parent supplies the layout
            // params, and attachToRoot false leaves it to the list to add the row.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView titulo = convertView.findViewById(android.R.id.text1);
        titulo.setText(getGroup(groupPosition).toString());
        titulo.setTypeface(null, Typeface.BOLD);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView linha = convertView.findViewById(android.R.id.text1);
        // A null line stored in collection makes toString throw here.
        linha.setText(getChild(groupPosition, childPosition).toString());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
