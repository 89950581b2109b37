package raj.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import raj.model.Cliente;
import raj.model.GrupoOrdenacaoInventario;

import rajtecnologia.pdv.R;

/**
 * Static helpers for filtering clients, looking up inventory ordering groups by code, building
 * bitmaps for printing, showing toast and Crouton messages, and sending a kitchen print update to
 * the web service.
 */
public class FuncoesGlobal {

    private static Crouton toastCrouton;
    private static Crouton toastCroutonLocked;

    /**
     * Filters clients by matching each one's flattened text against the regex built from
     * filtroTexto. A null list gives a new empty list. A null filter returns the same list
     * instance, not a copy, so changes to the result also change listaCliente. Results keep the
     * input order.
     */
    public static ArrayList<Cliente> getMatchingStringsCliente(ArrayList<Cliente> listaCliente, String filtroTexto){
        if (listaCliente == null){
            return new ArrayList<>();
        }else if(filtroTexto==null){
            return listaCliente;
        }else{
            ArrayList<String> filtro = new ArrayList<String>();
            filtro.add(filtroTexto);
            String regex = FuncoesGlobal.buildRegex(filtro);

            // The array is sized and indexed like listaCliente, so position i in itensLista always
            // refers to listaCliente.get(i). The match loop below depends on this.
            int arraySize = listaCliente.size();
            String[] itensLista = new String[arraySize];
            int c = 0;
            for (Cliente cliente : listaCliente) {
                if (cliente != null) {
                    String CPF = "";
                    String Telefone = "";

                    if (cliente.CPF != null && !cliente.CPF.trim().equals("")) {
                        // The CPF is added twice, raw and without quotes, slashes, hyphens, dots
                        // and spaces. This lets a filter typed with or without punctuation match.
                        // For example "123.456.789-09" adds "#@#123.456.789-09#@#12345678909".
                        String CPFFiltro = cliente.CPF.replace("\'", "").replace("\"", "").replace("/", "").replace("-", "").replace(".", "").replace(" ", "").trim();
                        CPF = "#@#" + cliente.CPF + "#@#" + CPFFiltro;
                    }

                    if (cliente.telefone != null && !cliente.telefone.trim().equals("")) {
                        // Same idea as the CPF, with parentheses also removed. For example "(11)
                        // 9999-0000" adds "#@#(11) 9999-0000#@#1199990000".
                        String TelefoneFiltro = cliente.telefone.replace("\'","").replace("\"","").replace("/","").replace("-","").replace(".","").replace("(","").replace(")","").replace(" ","").trim();
                        Telefone = "#@#" + cliente.telefone + "#@#" + TelefoneFiltro;
                    }

                    // Fields are joined with "#@#". A null codigo_cliente or nome becomes the text
                    // "null" through string concatenation, so it can still take part in a match.
                    itensLista[c] = cliente.codigo_cliente + "#@#" + cliente.nome + CPF + Telefone;
                }
                // keep the index aligned with listaCliente, null entries stay null
                c = c + 1;
            }

            // Compiled once for the whole list. An invalid regex throws PatternSyntaxException
            // here, which this method does not catch.
            Pattern pat = Pattern.compile(regex);
            ArrayList<Cliente> listaFiltroFinal = new ArrayList<Cliente>();

            for (int i = 0; i < itensLista.length; i++) {
                String strLoop = itensLista[i];
                if (strLoop==null){
                    continue;
                }

                Matcher mat = pat.matcher(strLoop);
                // matches() requires the regex to cover the whole flattened string, not just part
                // of it.
                if (mat.matches()) {
                    Cliente c1 = listaCliente.get(i);
                    listaFiltroFinal.add(c1);
                }
            }

            return listaFiltroFinal;
        }
    }

    public static String tratarStringCodigoGrupoOrdenacaoInventario(String Codigo){
        if (Codigo != null){
            String SaidaTratada = Codigo.replace(" ","").replace("\u00A0","");
            return SaidaTratada.replace("\'","").replace("\"","").replace("GO_","").replace("G","").replace("O","").replace("I","").replace("P","").replace("_","").replace(".","").replace("-","").trim();
        }else{
            return Codigo;
        }
    }

    /**
     * Returns the first non-null group whose int code equals the normalized codigo. It returns
     * null for null input, for no match, or when the normalized text is not an integer. In that
     * case the NumberFormatException is caught and logged. Leading zeros do not matter: "007"
     * matches code 7.
     */
    public static GrupoOrdenacaoInventario getGrupoOrdenacaoInventarioInList(String codigo, ArrayList<GrupoOrdenacaoInventario> lista){
        if (codigo != null && lista != null){
            try {
                String codigoBarrasTratado = tratarStringCodigoGrupoOrdenacaoInventario(codigo);

                for (GrupoOrdenacaoInventario gpo: lista) {
                    if (gpo !=null){
                        int codigoGrupoOrdenacao = gpo.getCodigo();
                        // The parse happens inside the loop. A list with no non-null entries
                        // therefore returns null without ever parsing codigo.
                        if (codigoGrupoOrdenacao == Integer.parseInt(codigoBarrasTratado)){
                            return gpo;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds a white header bitmap with an optional logo and an optional QR code side by side. The
     * row has weightSum 2 and each child weight 1. With both present, each takes half the width.
     * With only one, it still takes one half and is centered by the row gravity.
     */
    public static Bitmap generateImageHeaderPrint(String conteudoQRCode, boolean imprimeLogo, int size, int heightLogo) {
        LinearLayout mainLayout = new LinearLayout(Constantes.getCtxAtual());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);

        LinearLayout layoutLogoQRCode = new LinearLayout(Constantes.getCtxAtual());
        layoutLogoQRCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutLogoQRCode.setWeightSum(2);
        layoutLogoQRCode.setGravity(Gravity.CENTER);

        if (imprimeLogo==true) {
            LinearLayout LayoutLogo = new LinearLayout(Constantes.getCtxAtual());
            Drawable image = null;
            try{
                // A custom logo file takes priority. If the file is missing, or loading it throws,
                // the bundled img_marca drawable is used instead.
                if (Constantes.logoCliente.exists()){
                    image = Drawable.createFromPath(Constantes.logoCliente.getPath());
                }else{
                    image = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
            }catch (Exception e){
                e.printStackTrace();
                image = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
            }

            if (image!=null) {
                ImageView img = new ImageView(Constantes.getCtxAtual());
                // The logo bitmap is scaled with the same size used for the QR code and with
                // heightLogo, so both halves line up.
                Bitmap bmLogo = scaleBitmap(((BitmapDrawable) image).getBitmap(), size, heightLogo);

                img.setImageBitmap(bmLogo);
                LayoutLogo.setGravity(Gravity.CENTER);
                LayoutLogo.addView(img);
            }

            LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutLogoQRCode.addView(LayoutLogo, logoParam);
        }

        // A null, empty or whitespace-only content leaves out the QR half entirely.
        if (conteudoQRCode != null && !conteudoQRCode.trim().equals("")) {
            LinearLayout LayoutQRCode = new LinearLayout(Constantes.getCtxAtual());
            QRGEncoder qrgEncoder = new QRGEncoder(conteudoQRCode, null, "TEXT_TYPE", size);

            Bitmap bitmap2 = null;
            try {
                bitmap2 = qrgEncoder.encodeAsBitmap();
                ImageView imgQRCode = new ImageView(Constantes.getCtxAtual());
                imgQRCode.setImageBitmap(bitmap2);
                LayoutQRCode.setGravity(Gravity.CENTER);
                LayoutQRCode.addView(imgQRCode);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            LinearLayout.LayoutParams qrcodeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutLogoQRCode.addView(LayoutQRCode, qrcodeParam);
        }

        mainLayout.addView(layoutLogoQRCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Bitmap bmQRCode = layoutGenerateBitmap(mainLayout);
        return bmQRCode;
    }

    /**
     * Renders text as black bold on white and returns it as a bitmap. fontSize goes to
     * TextView.setTextSize(float), so it is in sp. If building the TextView throws, the bitmap is
     * made from the empty layout.
     */
    public static Bitmap generateDestaqueImpressao(Context ctx, String texto, float fontSize) {
        LinearLayout rootLayout = new LinearLayout(ctx);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        try{
            TextView t = new TextView(ctx);
            t.setTextColor(Color.BLACK);
            t.setTextSize(fontSize);
            t.setTypeface(t.getTypeface(), Typeface.BOLD);
            t.setText(texto);
            rootLayout.addView(t);
            System.gc();
        }catch (Exception e){
            e.printStackTrace();
        }

        Bitmap bmDestaque = layoutGenerateBitmap(rootLayout);
        return bmDestaque;
    }

    /**
     * Same as generateDestaqueImpressao, except the typeface style is NORMAL instead of BOLD.
     */
    public static Bitmap generateDestaqueImpressaoSemNegrito(Context ctx, String texto, float fontSize) {
        LinearLayout rootLayout = new LinearLayout(ctx);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        try{
            TextView t = new TextView(ctx);
            t.setTextColor(Color.BLACK);
            t.setTextSize(fontSize);
            t.setTypeface(t.getTypeface(), Typeface.NORMAL);
            t.setText(texto);
            rootLayout.addView(t);
            System.gc();
        }catch (Exception e){
            e.printStackTrace();
        }

        Bitmap bmDestaque = layoutGenerateBitmap(rootLayout);
        return bmDestaque;
    }

    /**
     * Shows a custom Toast. ctx must be an Activity: the cast failure is caught and nothing is
     * shown. The work is posted to the UI thread, so this can be called from any thread, and it
     * returns before the toast appears. A null ctx or a null message shows nothing.
     */
    public static void customToast(final Context ctx, final String title, final String message, final  int tipo, final int duracao) {
        if (ctx!=null && message!=null){
            try{
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            View layout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_custom_view, null);

                            ImageView image = (ImageView) layout.findViewById(R.id.customToastImage);
                            TextView tvTitle = (TextView) layout.findViewById(R.id.customToastTitle);
                            TextView tvMessage = (TextView) layout.findViewById(R.id.customToastText);

                            // tipo 0 means error (red), 1 success (green), 2 warning, 3 idea
                            // (white). Any other value keeps the layout's default title color and
                            // loads no icon.
                            if (tipo == 0) {
                                tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                                Glide.with(ctx).load(R.drawable.ic_mobile_error).into(image);
                            }else if (tipo == 1){
                                tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.green));
                                Glide.with(ctx).load(R.drawable.ic_success).into(image);
                            }else if (tipo == 2){
                                tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.warming));
                                Glide.with(ctx).load(R.drawable.ic_warning).into(image);
                            }else if (tipo == 3){
                                tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                                Glide.with(ctx).load(R.drawable.ic_idea).into(image);
                            }

                            // Only a null title is hidden here. An empty title still takes up its
                            // view, unlike the Crouton variants.
                            if (title==null){
                                tvTitle.setVisibility(View.GONE);
                            }else{
                                tvTitle.setText(title);
                            }
                            tvMessage.setText(message);

                            Toast toast = new Toast(ctx);
                            toast.setView(layout);
                            // duracao goes straight to Toast.setDuration, so it should be
                            // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                            toast.setDuration(duracao);
                            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                            toast.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Shows a timed Crouton from the custom layout. A duracao of zero or less falls back to 2500
     * ms. Every failure path, including a ctx that is not an Activity, falls back to a plain short
     * Toast.
     */
    public static void customToastCrouton(final Context ctx, final int gravidade, final String title, final String message, final  int tipo, final int duracao) {
        if (ctx==null){
            return;
        }

        final int duracaoFinal = duracao <= 0 ? 2500 : duracao;

        try{
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        // Cancels the previous timed Crouton so only one shows at a time.
                        // toastCrouton is shared with customToastCroutonWebView, so each of them
                        // also replaces the other's message.
                        if (toastCrouton != null) {
                            toastCrouton.cancel();
                        }

                        View layout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_crouton_custom_view, null);

                        ImageView image = (ImageView) layout.findViewById(R.id.customToastImage);
                        TextView tvTitle = (TextView) layout.findViewById(R.id.customToastTitle);
                        TextView tvMessage = (TextView) layout.findViewById(R.id.customToastText);

                        if (tipo == 0) {
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                            Glide.with(ctx).load(R.drawable.ic_mobile_error).into(image);
                        }else if (tipo == 1){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.green));
                            Glide.with(ctx).load(R.drawable.ic_success).into(image);
                        }else if (tipo == 2){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.warming));
                            Glide.with(ctx).load(R.drawable.ic_warning).into(image);
                        }else if (tipo == 3){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                            Glide.with(ctx).load(R.drawable.ic_idea).into(image);
                        }

                        // The title is hidden when it is null, blank, or the literal text "null"
                        // in any case.
                        if (title==null || title.trim().equals("") || title.toLowerCase().trim().equals("null")){
                            tvTitle.setVisibility(View.GONE);
                        }else{
                            tvTitle.setText(title);
                        }

                        tvMessage.setText(message);

                        try{
                            de.keyboardsurfer.android.widget.crouton.Configuration configuration = new Configuration.Builder().setDuration(duracaoFinal).build();
                            toastCrouton = Crouton.make((Activity) ctx, layout);
                            toastCrouton.setConfiguration(configuration);
                            toastCrouton.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        try {
                            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            try {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Shows a Crouton with infinite duration. It stays until its close icon is tapped or the next
     * call to this method replaces it. It uses its own static field, so timed Croutons do not
     * cancel it.
     */
    public static void customToastCroutonLocked(final Context ctx, final int gravidade, final String title, final String message, final  int tipo) {
        if (ctx==null){
            return;
        }

        try{
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        if (toastCroutonLocked != null) {
                            toastCroutonLocked.cancel();
                        }

                        View layout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_crouton_custom_view_locked, null);

                        ImageView image = (ImageView) layout.findViewById(R.id.customToastImage);
                        TextView tvTitle = (TextView) layout.findViewById(R.id.customToastTitle);
                        TextView tvMessage = (TextView) layout.findViewById(R.id.customToastText);
                        ImageView imgClose = layout.findViewById(R.id.closeToast);

                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This reads the static field at click time. If a newer locked
                                // Crouton has replaced this one, the click cancels whichever is
                                // current.
                                if (toastCroutonLocked != null) {
                                    toastCroutonLocked.cancel();
                                }
                                System.gc();
                            }
                        });

                        if (tipo == 0) {
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                            Glide.with(ctx).load(R.drawable.ic_mobile_error).into(image);
                        }else if (tipo == 1){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.green));
                            Glide.with(ctx).load(R.drawable.ic_success).into(image);
                        }else if (tipo == 2){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.warming));
                            Glide.with(ctx).load(R.drawable.ic_warning).into(image);
                        }else if (tipo == 3){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                            Glide.with(ctx).load(R.drawable.ic_idea).into(image);
                        }

                        if (title==null || title.trim().equals("") || title.toLowerCase().trim().equals("null")){
                            tvTitle.setVisibility(View.GONE);
                        }else{
                            tvTitle.setText(title);
                        }

                        tvMessage.setText(message);

                        try{
                            de.keyboardsurfer.android.widget.crouton.Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();
                            // gravidade is passed straight to Crouton.make along with the layout
                            // and configuration.
                            toastCroutonLocked = Crouton.make((Activity) ctx, layout, gravidade, configuration);
                            toastCroutonLocked.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        try {
                            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            try {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Uses the closable locked layout, but with a timed duration and attached to rl. It shares
     * toastCrouton with customToastCrouton, so it replaces and is replaced by those messages.
     */
    public static void customToastCroutonWebView(final Context ctx, final RelativeLayout rl, final String title, final String message, final  int tipo, final int duracao) {
        if (ctx==null){
            return;
        }

        try{
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        if (toastCrouton != null) {
                            toastCrouton.cancel();
                        }

                        View layout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_crouton_custom_view_locked, null);

                        ImageView image = (ImageView) layout.findViewById(R.id.customToastImage);
                        TextView tvTitle = (TextView) layout.findViewById(R.id.customToastTitle);
                        TextView tvMessage = (TextView) layout.findViewById(R.id.customToastText);
                        ImageView imgClose = layout.findViewById(R.id.closeToast);

                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (toastCrouton != null) {
                                    toastCrouton.cancel();
                                }
                                System.gc();
                            }
                        });

                        if (tipo == 0) {
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                            Glide.with(ctx).load(R.drawable.ic_mobile_error).into(image);
                        }else if (tipo == 1){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.green));
                            Glide.with(ctx).load(R.drawable.ic_success).into(image);
                        }else if (tipo == 2){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.warming));
                            Glide.with(ctx).load(R.drawable.ic_warning).into(image);
                        }else if (tipo == 3){
                            tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                            Glide.with(ctx).load(R.drawable.ic_idea).into(image);
                        }

                        if (title==null || title.trim().equals("") || title.toLowerCase().trim().equals("null")){
                            tvTitle.setVisibility(View.GONE);
                        }else{
                            tvTitle.setText(title);
                        }

                        tvMessage.setText(message);

                        try{
                            // duracao goes to Crouton unchanged. Unlike customToastCrouton, there
                            // is no 2500 ms default for zero or negative values.
                            de.keyboardsurfer.android.widget.crouton.Configuration configuration = new Configuration.Builder().setDuration(duracao).build();
                            toastCrouton = Crouton.make((Activity) ctx, layout, rl).setConfiguration(configuration);
                            toastCrouton.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            try {
                                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        try {
                            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            try {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Replaces single quotes, double quotes and non-breaking spaces with normal spaces, then
     * trims. For example "D'Avila" becomes "D Avila", and "'x'" becomes "x". Null returns "",
     * never null.
     */
    public static String tratarApostrofe(String texto){
        if (texto != null){
            return texto.replace("\'", " ").replace("\"", " ").replace("\u00A0"," ").trim();
        }else{
            return "";
        }
    }

    /**
     * Sends the kitchen print update on a new background thread and returns at once. The caller
     * gets no result, and failures are only logged. Nothing is sent when any argument is null or
     * when verificaConexao reports no connection.
     */
    public static void atualizarImpressaoCozinhaPDV(final Context ctx, final String cliente_conexao, final String codigos_venda_item) {
        if(ctx!=null && cliente_conexao!=null && codigos_venda_item!=null){
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run(){
                        if (verificaConexao(ctx)){
                            try {
                                List<Pair<String, String>> parametros2 = new ArrayList<Pair<String, String>>();
                                parametros2.add(new Pair<String, String>("metodo", "atualizarImpressaoCozinha"));
                                parametros2.add(new Pair<String, String>("cliente_conexao", cliente_conexao));
                                // The values read from Constantes are taken when the thread runs,
                                // not when this method is called.
                                parametros2.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                                parametros2.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                                parametros2.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                parametros2.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                                parametros2.add(new Pair<String, String>("imei", Constantes.imei));
                                parametros2.add(new Pair<String, String>("token_firebase", Constantes.tokenFirebase));
                                parametros2.add(new Pair<String, String>("codigos_venda_item", codigos_venda_item));

                                // Connect and read timeouts are 20 s each, so one request can take
                                // about 40 s before it gives up.
                                int connectionTimeout = 20000;
                                int readTimeout = 20000;
                                String resultado2 = executeHttptPostDataTimeOut(Constantes.getURLWebService(), parametros2, connectionTimeout, readTimeout);
                                // A null or blank response, the text "null", or an HTML "Object
                                // not found" page all end the request silently without parsing.
                                if(resultado2==null){
                                    return;
                                }else if(resultado2.trim().equals("") || resultado2.trim().toLowerCase().equals("null")){
                                    return;
                                }else if(resultado2.contains("<h1>Object not found!</h1>")){
                                    return;
                                }else{
                                    // The response is expected to be a JSON array whose first
                                    // element is a JSON object, given as text, with int "valido"
                                    // and string "mensagem". A missing key or malformed JSON
                                    // throws and is caught below.
                                    JSONArray jArray2 = new JSONArray(resultado2);
                                    JSONObject temp2 = new JSONObject(jArray2.getString(0));
                                    int valido = temp2.getInt("valido");
                                    String mensagem = temp2.getString("mensagem");
                                    if (valido == 1){
                                        System.gc();
                                    }else{
                                        System.out.println("atualizarImpressaoCozinha(0) ==> "+mensagem);
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
            }catch (Exception e){
                e.printStackTrace();
            }

            // This runs right after the thread starts, not after the request finishes.
            System.gc();
        }
    }
}
