/*
 * Renders one chat message per row for an e-commerce conversation. A message with a
 * codigo_usuario_pdv above 0 gets a grey card and any other message a white one, which sets the
 * two sides of the conversation apart. Each row also shows the formatted date-time and the message
 * text.
 */
package raj.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import raj.model.ChatMsgEcommerce;

import rajtecnologia.pdv.R;

public class ChatMsgEcommerceListAdapter extends ArrayAdapter<ChatMsgEcommerce> {

    private final int resourceLayout;
    private final Context mContext;
    private final List<ChatMsgEcommerce> items;
    private final AlertDialog dialogOriginal;

    public ChatMsgEcommerceListAdapter(Context context, int resource, List<ChatMsgEcommerce> objects, AlertDialog alertDialogOriginal) {
        super(context, resource, objects);
        this.resourceLayout = resource;
        this.mContext = context;
        this.items = objects;
        this.dialogOriginal = alertDialogOriginal;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        final ChatMsgEcommerce chat = getItem(position);

        if (chat != null) {

            final LinearLayout cardChatEcomm = (LinearLayout) row.findViewById(R.id.cardChatEcomm);
            final TextView lblDataHoraMsg = (TextView) row.findViewById(R.id.lblDataHoraMsg);
            final TextView tvMsgChatEcomm = (TextView) row.findViewById(R.id.tvMsgChatEcomm);

            // Both branches set a color, so a recycled row never keeps the previous message's
            // background; a code of 0 or below gives white.
            if (chat.codigo_usuario_pdv > 0)
                cardChatEcomm.setBackgroundColor(Color.parseColor("#E6E5E5"));
            else
                cardChatEcomm.setBackgroundColor(Color.parseColor("#FFFFFF"));

            lblDataHoraMsg.setText(chat.dataInsFormated);
            tvMsgChatEcomm.setText(chat.mensagem);

            System.gc();
        }
        return row;
    }
}
