package raj.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;
import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;
import raj.model.CancelamentoDelivery;

import rajtecnologia.pdv.R;

public class FuncoesGlobal {

    /**
     * Removes every ImageView child of vg. Each pass removes at most one view and then starts
     * scanning again, because removing a view shifts the indices of the remaining children. The
     * loop ends only after a full pass finds no ImageView, or when any exception occurs.
     */
    public static void clearView(ViewGroup vg){
        boolean loop_flag = false;
        while (loop_flag == false) {
            try {
                ViewGroup vgt = vg;
                int childs = vgt.getChildCount();
                int i = 0;
                for(i = 0; i < childs; i++){
                    View v = vgt.getChildAt(i);
                    if (v instanceof ImageView){
                        vgt.removeView(v);
                        break;
                    }
                }
                // i reaches childs only when the for loop ran to the end without a break, which
                // means no ImageView is left.
                if (i == childs) {
                    loop_flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        System.gc();
    }

    /**
     * FileWriter without append replaces the whole file. println adds a trailing line break.
     * Returns false only on IOException.
     */
    private static boolean WriteTXT(String direcao, String texto) {
        try {
            File file = new File(direcao);
            FileWriter filewriter = new FileWriter(file);
            PrintWriter printwriter = new PrintWriter(filewriter);
            printwriter.println(texto);
            printwriter.flush();
            printwriter.close();
            return true;
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return false;
    }

    /**
     * The path is split on '/' and its last segment is used as the file name. Every line gets a
     * '\n' appended, so non-empty content always ends with a newline. A read error returns "".
     */
    private static String readFromFile(Context context, String xml) {
        if(context != null && xml != null && !xml.equals("")){
            String[] captura = xml.split("/");
            String nome_arquivo = captura[captura.length - 1];
            xml = xml.replace(nome_arquivo, "");
            String ret = "";
            File f = new File(xml, nome_arquivo);

            try {
                // Open the file
                BufferedReader in =  new BufferedReader(new FileReader(f));
                String str;
                StringBuilder buf = new StringBuilder();

                // For every line in the file, append it to the string builder
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                    buf.append('\n');
                }
                in.close();
                ret = buf.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }else{
            return "";
        }

    }

    /**
     * Output is characters 2–3, a slash, characters 0–1, a slash, then the current four-digit
     * year. Null input or input shorter than 4 characters returns "".
     */
    public static String gmtDateGetnetFormat(String data){
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy");
            Date date = new Date();
            String ano = data.substring(0, 4);
            String resultado = ano.substring(2, 4) + "/" + ano.substring(0, 2) + "/" + format.format(date);
            return resultado;
        }catch(Exception e){

        }

        return "";
    }

    /**
     * Uses characters 4–9 as HHmmss: "0415143025" becomes "14:30:25". Null input or input shorter
     * than 10 characters returns "".
     */
    public static String gmtTimeGetnetFormat(String hora){
        try{
            String s = hora.substring(4, 10);
            String r = s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
            return r;
        }catch(Exception e){

        }

        return "";
    }

    /**
     * Every key written here has to match the key read back in verificarTXTConfiguracoes. The
     * return value of WriteTXT is ignored, so a failed write is only printed.
     */
    public static void salvarTXTConfiguracoes() {
        try{
            JSONObject obj = new JSONObject();
            obj.put("orientacao_tela", Constantes.flagOrientacaoTela);
            obj.put("teclado_virtual", Constantes.tecladoVirtual);
            obj.put("flag_cartao", Constantes.flagCartao);
            obj.put("cliente_conexao", Constantes.clienteConexao);
            obj.put("login_usuario", Constantes.ultimoLogin);
            obj.put("impressora_utilizada", Constantes.impressora_utilizada);
            obj.put("mac_impressora", Constantes.macImpressora);
            obj.put("permiteEnvioEmailImpressao", Constantes.permiteEnvioEmailImpressao);
            obj.put("balanca_padrao", Constantes.balanca_padrao);
            obj.put("flag_modo_tef_rapido", Constantes.flag_modo_tef_rapido);
            obj.put("flag_pagamento_matricula", Constantes.flag_pagamento_matricula);
            obj.put("flag_usar_impressao_integrada", Constantes.flagUsarImpressaoEmbarcadaTecToy);
            obj.put("flag_pagamento_autoatendimento", Constantes.flag_pagamento_autoatendimento);
            obj.put("ip_gaveta", Constantes.ip_gaveta);
            obj.put("justa_activation_code", Constantes.justa_activation_code);

            String texto = obj.toString();
            WriteTXT(Constantes.dirConfigFile, texto);
        }catch(Exception e){
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Writes only the first nine setting keys, to a separate file from the main settings.
     */
    public static void salvarImpressorasRedeTXT() {
        try{
            JSONObject obj = new JSONObject();
            obj.put("orientacao_tela", Constantes.flagOrientacaoTela);
            obj.put("teclado_virtual", Constantes.tecladoVirtual);
            obj.put("flag_cartao", Constantes.flagCartao);
            obj.put("cliente_conexao", Constantes.clienteConexao);
            obj.put("login_usuario", Constantes.ultimoLogin);
            obj.put("impressora_utilizada", Constantes.impressora_utilizada);
            obj.put("mac_impressora", Constantes.macImpressora);
            obj.put("permiteEnvioEmailImpressao", Constantes.permiteEnvioEmailImpressao);
            obj.put("balanca_padrao", Constantes.balanca_padrao);

            String texto = obj.toString();
            WriteTXT(Constantes.dirImpressorasListFile, texto);
        }catch(Exception e){
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * null returns 1 and a blank value returns 2. Anything else is parsed after trimming, and a
     * non-numeric value throws NumberFormatException to the caller.
     */
    public static int checkErrorCodePagseguro(String valor){
        if(valor == null){
            return 1;
        }else if(valor.trim().equals("")){
            return 2;
        }else{
            return Integer.parseInt(valor.trim());
        }
    }

    /**
     * context must be an Activity. Exactly one of the three options is highlighted for "sitef",
     * "paygo" or "pagseguro". Any other value leaves all three as they were.
     */
    public static void checkCustomOperadorTEF(Context context, LinearLayout tef1, TextView o1, LinearLayout tef2, TextView o2, LinearLayout tef3, TextView o3){
        ((Activity) context).runOnUiThread(()->{
            try {
                if (Constantes.flagCartao.equals("sitef")) {
                    tef1.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
                    o1.setTextColor(context.getResources().getColor(R.color.white));
                    tef2.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o2.setTextColor(context.getResources().getColor(com.library.R.color.black));
                    tef3.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o3.setTextColor(context.getResources().getColor(com.library.R.color.black));
                } else if (Constantes.flagCartao.equals("paygo")) {
                    tef1.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o1.setTextColor(context.getResources().getColor(com.library.R.color.black));
                    tef2.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
                    o2.setTextColor(context.getResources().getColor(R.color.white));
                    tef3.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o3.setTextColor(context.getResources().getColor(com.library.R.color.black));
                } else if (Constantes.flagCartao.equals("pagseguro")) {
                    tef1.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o1.setTextColor(context.getResources().getColor(com.library.R.color.black));
                    tef2.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    o2.setTextColor(context.getResources().getColor(com.library.R.color.black));
                    tef3.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
                    o3.setTextColor(context.getResources().getColor(R.color.white));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });

        System.gc();
    }

    /**
     * Loads saved settings into Constantes. A key that is absent leaves the current value
     * unchanged. A missing or blank file is rewritten from the current values. Unparsable JSON is
     * only logged and the file is left as it is. Any keys applied before the failing one keep
     * their new values.
     */
    public static void verificarTXTConfiguracoes() {
        try{
            File file = new File(Constantes.dirConfigFile);
            if (file.exists()) {
                String texto = readFromFile(Constantes.getCtxAtual(), Constantes.dirConfigFile);
                if(texto != null && !texto.trim().equals("")) {
                    try{
                        JSONObject obj = new JSONObject(texto);

                        if (obj.has("orientacao_tela")) {
                            Constantes.flagOrientacaoTela = obj.getInt("orientacao_tela");
                        }
                        if (obj.has("teclado_virtual")){
                            Constantes.tecladoVirtual = obj.getInt("teclado_virtual");
                        }
                        if(obj.has("flag_cartao")){
                            Constantes.flagCartao = obj.getString("flag_cartao");
                        }
                        if(obj.has("cliente_conexao")){
                            Constantes.clienteConexao = obj.getString("cliente_conexao");
                        }
                        if(obj.has("login_usuario")){
                            Constantes.ultimoLogin = obj.getString("login_usuario");
                        }
                        if(obj.has("impressora_utilizada")){
                            Constantes.impressora_utilizada = obj.getInt("impressora_utilizada");

                            // flagImpressaoVirtual is updated only when impressora_utilizada is
                            // present: 1 for printer type 2, and 0 otherwise.
                            if(Constantes.impressora_utilizada == 2){
                                Constantes.flagImpressaoVirtual = 1;
                            }else{
                                Constantes.flagImpressaoVirtual = 0;
                            }
                        }
                        if(obj.has("mac_impressora")){
                            Constantes.macImpressora = obj.getString("mac_impressora");
                        }
                        if(obj.has("permiteEnvioEmailImpressao")){
                            Constantes.permiteEnvioEmailImpressao = obj.getInt("permiteEnvioEmailImpressao");
                        }
                        if(obj.has("balanca_padrao")){
                            Constantes.balanca_padrao = obj.getString("balanca_padrao");
                        }
                        if(obj.has("flag_modo_tef_rapido")){
                            Constantes.flag_modo_tef_rapido = obj.getInt("flag_modo_tef_rapido");
                        }
                        if(obj.has("flag_pagamento_autoatendimento")){
                            Constantes.flag_pagamento_autoatendimento = obj.getInt("flag_pagamento_autoatendimento");
                        }
                        if(obj.has("flag_pagamento_matricula")){
                            Constantes.flag_pagamento_matricula = obj.getInt("flag_pagamento_matricula");
                        }
                        if(obj.has("flag_usar_impressao_integrada")){
                            Constantes.flagUsarImpressaoEmbarcadaTecToy = obj.getBoolean("flag_usar_impressao_integrada");
                        }
                        if(obj.has("ip_gaveta")){
                            Constantes.ip_gaveta = obj.getString("ip_gaveta");
                        }
                        if(obj.has("justa_activation_code")){
                            Constantes.justa_activation_code = obj.getString("justa_activation_code");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // Arquivo com problemas ou vazio, reescrevemos novamente.
                    salvarTXTConfiguracoes();
                }
            }else{
                salvarTXTConfiguracoes(); // Arquivo não encontrado, criamos e salvamos.
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the file exists and has non-blank text. The JSON itself is not validated.
     */
    public static boolean verificarTXTConfiguracoesExiste() {
        boolean encontrou = false;
        try{
            File file = new File(Constantes.dirConfigFile);
            if (file.exists()){
                String texto = readFromFile(Constantes.getCtxAtual(), Constantes.dirConfigFile);
                if(texto != null && !texto.trim().equals("")) {
                    encontrou = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            encontrou = false;
        }

        return encontrou;
    }

    /**
     * Only the values 1 and 0 change the highlight. Any other value leaves both options as they
     * were.
     */
    public static void checkCustomPermiteEnvioEmail(Context context, LinearLayout simPermiteEnviarEmail, TextView simPermiteEnviarEmailTexto, LinearLayout naoPermiteEnviarEmail, TextView naoPermiteEnviarEmailTexto){
        ((Activity) context).runOnUiThread(()->{
            try {
                if (Constantes.permiteEnvioEmailImpressao == 1) {
                    simPermiteEnviarEmail.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
                    simPermiteEnviarEmailTexto.setTextColor(context.getResources().getColor(R.color.white));
                    naoPermiteEnviarEmail.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    naoPermiteEnviarEmailTexto.setTextColor(context.getResources().getColor(com.library.R.color.black));
                } else if (Constantes.permiteEnvioEmailImpressao == 0) {
                    naoPermiteEnviarEmail.setBackgroundResource(R.drawable.rounded_checkbox_custom_check);
                    naoPermiteEnviarEmailTexto.setTextColor(context.getResources().getColor(R.color.white));
                    simPermiteEnviarEmail.setBackgroundResource(R.drawable.rounded_checkbox_custom);
                    simPermiteEnviarEmailTexto.setTextColor(context.getResources().getColor(com.library.R.color.black));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });

        System.gc();
    }

    /**
     * The selected spinner position is used directly as the list index, so the spinner items must
     * be in the same order as cancelamentoList. Null or empty input returns null.
     */
    public static CancelamentoDelivery getMotivoCancelamentoSelecionado(Spinner ref, ArrayList<CancelamentoDelivery> cancelamentoList){
        CancelamentoDelivery selecionado = null;
        if(ref != null && cancelamentoList != null && cancelamentoList.size() > 0){
            selecionado = cancelamentoList.get(ref.getSelectedItemPosition());
        }

        return selecionado;
    }

    /**
     * Returns immediately while the sound plays on its own thread. The player is released after
     * 1600 ms, so longer sounds are cut off at that point.
     */
    public static void playSound(int som){
        try{
            Thread newThread = new Thread(() -> {
                try{
                    MediaPlayer mPlayer = MediaPlayer.create(Constantes.getCtxAtual(), som);
                    if(mPlayer != null) {
                        mPlayer.setVolume(6000.0f, 6000.0f);
                        mPlayer.start();
                        SystemClock.sleep(1600);
                        mPlayer.release();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                System.gc();
            });
            newThread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
        System.gc();
    }

    public static void updateEditTextData(EditText et_label, Calendar cal_object){
        String dateFormat = "dd/MM/yyyy";
        // Always dd/MM/yyyy with the pt-BR locale, whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, new Locale("pt", "BR"));
        et_label.setText(sdf.format(cal_object.getTime()));
    }

    /**
     * Runs entirely on a background thread. The helper is re-initialised when it is absent or
     * disconnected, and each reconnect step is followed by a one-second wait.
     * Constantes.getCtxAtual() must be an Activity for the UI calls.
     */
    public static void impressaoComprovanteCaixa(String texto) {

        Thread newThread = new Thread(() ->{
            try {
                // The retry is based on the connectivity state. Exceptions are only logged, and
                // printing is still attempted afterwards.
                if(SmartPosHelper.getInstance() == null || (SmartPosHelper.getInstance() != null && !SmartPosHelper.getInstance().getConnectivity().isConnected())) {
                    SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
                    Thread.sleep(1000);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                final PrinterService printerService = SmartPosHelper.getInstance().getPrinter();

                // The printer is closed if it is already open and then opened again, so each print
                // starts from a new connection.
                if (printerService.isConnected()) {
                    printerService.close();
                    Thread.sleep(1000);
                }

                printerService.open();
                Thread.sleep(1000);

                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    AtivaDialogHandler(5, "", "", 0, 0);
                    AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Realizando reimpressão...", 0, 0);
                });

                if (!printerService.isConnected()) {
                    AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0,0);
                }

                AtivaDialogHandler(5, "", "", 0, 0);
                // Both print callbacks close the printer themselves, so the connection is released
                // on success and on failure.
                printerService.printText(texto, new IOnPrintFinished.Stub() {
                    @Override
                    public void onSuccess() throws RemoteException {
                        Log.i("MotionPaths", "printImage onSuccess");
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> AtivaDialogHandler(5, "", "", 0, 0));

                        printerService.close();
                    }

                    @Override
                    public void onFailed(int error, String errorMsg) throws RemoteException {
                        Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + errorMsg);
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            AtivaDialogHandler(5, "Erro", "Erro ao realizar impressão", 0, 0);
                        });
                        printerService.close();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> AtivaDialogHandler(5, "", "", 0, 0));
            }
        });

        newThread.start();
    }

    /**
     * Expects Brazilian money text such as "1.234,56". Splitting on the comma gives "1.234" and
     * "56", the dots are dropped, and "123456" is parsed, which is 123456 cents. The fraction must
     * have exactly two digits for the result to be in cents. Input that is null, has no comma or
     * is not numeric returns 0, so 0 also means the input was unreadable.
     */
    public static long converterReaisParaCentavosPagCaixa(String value) {
        long valorConvertido = 0;
        try {
            String[] separated = value.split(",");
            int index = 0;
            for (String a : separated) {
                if (a.contains(".")) {
                    a = a.replace(".", "");
                    separated[index] = a;
                }
                index++;
            }

            valorConvertido = Long.parseLong(separated[0] + separated[1]);

            System.out.println("2314sd--> " + Long.toString(valorConvertido));

        } catch (Exception e) {
            valorConvertido = 0;
        }

        return valorConvertido;
    }

    /**
     * Same conversion as converterReaisParaCentavosPagCaixa: "1.234,56" gives 123456, and any
     * failure gives 0.
     */
    public static long converterReaisParaCentavosGenerico(String value) {
        long valorConvertido = 0;
        try {
            String[] separated = value.split(",");
            int index = 0;
            for (String a : separated) {
                if (a.contains(".")) {
                    a = a.replace(".", "");
                    separated[index] = a;
                }
                index++;
            }

            valorConvertido = Long.parseLong(separated[0] + separated[1]);

            System.out.println("2314sd--> " + Long.toString(valorConvertido));

        } catch (Exception e) {
            valorConvertido = 0;
        }

        return valorConvertido;
    }

    /**
     * Same conversion as converterReaisParaCentavosPagCaixa: "1.234,56" gives 123456, and any
     * failure gives 0.
     */
    public static long converterReaisParaCentavosRede(String value) {
        long valorConvertido = 0;
        try {
            String[] separated = value.split(",");
            int index = 0;
            for (String a : separated) {
                if (a.contains(".")) {
                    a = a.replace(".", "");
                    separated[index] = a;
                }
                index++;
            }

            valorConvertido = Long.parseLong(separated[0] + separated[1]);

            System.out.println("2314sd--> " + Long.toString(valorConvertido));

        } catch (Exception e) {
            valorConvertido = 0;
        }

        return valorConvertido;
    }

    /**
     * Same conversion as converterReaisParaCentavosPagCaixa: "1.234,56" gives 123456, and any
     * failure gives 0.
     */
    public static long converterReaisParaCentavosPagStone(String value) {
        long valorConvertido = 0;
        try {
            String[] separated = value.split(",");
            int index = 0;
            for (String a : separated) {
                if (a.contains(".")) {
                    a = a.replace(".", "");
                    separated[index] = a;
                }
                index++;
            }

            valorConvertido = Long.parseLong(separated[0] + separated[1]);

            System.out.println("2314sd--> " + Long.toString(valorConvertido));

        } catch (Exception e) {
            valorConvertido = 0;
        }

        return valorConvertido;
    }

    /**
     * Treats the int as cents by putting a point before the last two digits: 1234 becomes "12.34",
     * which is 12.34, and 50 becomes ".50", which is 0.5. A value with fewer than two characters,
     * such as 5, makes the insert index negative, so it returns 0.
     */
    public static double converterValorInteiroCartaoParaDouble(int value) {
        double valorConvertido = 0;
        String valorParaRedeconverter = String.valueOf(value);
        try {
            StringBuilder str = new StringBuilder(valorParaRedeconverter);
            str.insert(valorParaRedeconverter.length() - 2, ".");
            valorParaRedeconverter = str.toString();
            valorConvertido = Double.parseDouble(valorParaRedeconverter);
        } catch (Exception e) {
            e.printStackTrace();
            valorConvertido = 0;
        }
        return valorConvertido;
    }

    /**
     * Uses the device's default locale and time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * A negative fontSize picks a default size. Each enlargement flag is consumed here and reset
     * to false, so it affects only the next bitmap. flagImpressaoMaior wins over
     * flagComandaTextoMaior when both are set.
     */
    public static Bitmap drawTextCielo(String text, int wid, int fundoBitmap, int fontSize) {
        if (fontSize < 0) {
            if (Constantes.flagImpressaoMaior) {
                Constantes.flagImpressaoMaior = false;
                fontSize = 60;
            } else if (Constantes.flagComandaTextoMaior) {
                Constantes.flagComandaTextoMaior = false;
                fontSize = 75;
            } else {
                fontSize = 53;
            }
        }

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000")); // Cor DA FONTE
        paint.setTextSize(fontSize); // TAMANHO DA FONTE

        // The text is rendered as HTML, which would collapse whitespace. Newlines, spaces and tabs
        // are therefore turned into entities to keep the receipt layout. Any '<' or '&' already in
        // the text is still read as markup.
        text = text.replace("\n", "<br>").replace(" ", "&nbsp;").replace("\t", "&emsp;");
        StaticLayout sl = new StaticLayout(Html.fromHtml(text), paint,
                wid, Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float) 0.0, false);

        // The bitmap is exactly wid pixels wide and as tall as the wrapped text layout.
        Bitmap bm = Bitmap.createBitmap(wid, sl.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        // Cor de fundo
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(fundoBitmap);// cor de fundo

        // The background is filled before the text is drawn, so the text ends up on top of it.
        canvas.drawPaint(p);

        canvas.save();
        canvas.translate(0f, 0f);

        sl.draw(canvas);
        canvas.restore();

        System.gc();
        return bm;
    }

}
