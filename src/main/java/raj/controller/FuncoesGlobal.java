package raj.controller;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;
import raj.mascaras.TouchImageView;
import rajtecnologia.pdv.R;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import raj.model.Produto;
import raj.model.RelacaoFormaPagamento;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import com.getnet.posdigital.PosDigital;
import com.getnet.posdigital.printer.IPrinterCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import org.json.JSONObject;
import raj.impressora.ImpressoraEpson2;
import raj.mascaras.EditTextCPF_CNPJ;
import raj.mascaras.EditTextCep;
import raj.mascaras.EditTextMoeda;
import raj.mascaras.EditTextTelefone;
import raj.pagseguro.impressao.PrinterUseCase;
import android.graphics.Bitmap.CompressFormat;
import br.com.prinolia.android.miniprinter.Printer;
import br.com.quaneren.posmp_api.SmartPosHelper;
import br.com.quaneren.posmp_api.printer.PrinterService;
import br.com.quaneren.posmp_api.store.AppStatus;
import br.com.quaneren.smartPOSService.printer.IOnPrintFinished;
import br.com.stone.posandroid.providers.PosPrintProvider;
import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;
import java.io.FileNotFoundException;
import java.net.Socket;
import java.text.ParsePosition;
import java.util.HashMap;
import raj.impressora.prinolia.generic.PrinoliaPrinter;
import raj.justa.JustaTerminalHelper;
import raj.mercadopago.MercadoPagoTerminalHelper;
import raj.rede.RedeTerminalHelper;
import stone.application.interfaces.StoneCallbackInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import com.google.zxing.WriterException;
import raj.adapter.CustomProgressDialog;
import raj.observable.ObservableCustomProgress;
import java.util.Map;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import raj.model.CancelamentoDelivery;
import org.json.JSONArray;
import raj.adapter.CanalAdapter;
import raj.banco.BD;
import raj.model.Canal;
import raj.model.ModelMotorPromoAniverMes;
import raj.model.ModelMotorPromoBrinde;
import raj.model.ModelMotorPromoCompraDinheiro;
import raj.model.ModelMotorPromoDescontoLojista;
import raj.model.ModelMotorPromoValorVenda;
import raj.model.ModelProdutoBrinde;
import raj.model.ProdutoEcommerce;
import raj.view.CaixaActivity;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import java.util.regex.Matcher;
import raj.model.Cliente;
import raj.model.GrupoOrdenacaoInventario;


@SuppressWarnings("all")
public class FuncoesGlobal {

    /**
     * The pt-BR locale gives ',' as the decimal separator and '.' for grouping, which the
     * conversions here rely on.
     */
    public static Locale localeBrasil = new Locale("pt", "BR");

    private static ProgressDialog pd;//dialog simples de progresso
    private static ProgressDialog pb;//barra de progresso
    private static DoubleProgressDialog Dpb;//Barra de progresso dupla
    private static Message message;
    /**
     * True from the moment an Epson job is requested until its worker thread ends. Callers poll it
     * to wait.
     * True while a Prinolia job is in flight. Wait loops poll it every 500 ms from background
     * threads.
     */
    public static boolean imprimindo = false;

    /**
     * Result of the last Epson job. impressaoGenerica reads it to decide whether to keep printing.
     * Set true only after a Prinolia job succeeds. It gates whether further entries of a note are
     * printed.
     */
    public static boolean imprimidoSucesso = false;
    
    private static Dialog dialog;
    private static boolean PopUpAberto = false;
    private static Bitmap BitMapImgPopUpHandler;

    private static Crouton toastCrouton;
    private static Crouton toastCroutonLocked;

    public static String executePostNew(String targetURL, List<Pair<String, String>> nameValuePairs, int tempo, int tempoleitura, List<Pair<String, String>> list) {

        HttpURLConnection urlConnection = null;
        String apiUrl=targetURL;

        try {

            String queryParams = "?";
            for (int i = 0; i < nameValuePairs.size(); i++) {
                String paramName = nameValuePairs.get(i).first;
                String paramValue = nameValuePairs.get(i).second;
                if (paramValue == null)
                    paramValue = "";
                if (i < (nameValuePairs.size() - 1)) {
                    queryParams += paramName + "=" + paramValue + "&";
                } else {
                    queryParams += paramName + "=" + paramValue;
                }
            }

            // Monta a URL completa com os parâmetros na query string
            String apiUrl2 = apiUrl + queryParams;
            URL url = new URL(apiUrl2);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(tempo);
            urlConnection.setReadTimeout(tempoleitura);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            JsonObject jsonBody = new JsonObject();

            for (Pair<String, String> paramName : list) {
                jsonBody.addProperty(paramName.first, paramName.second);
            }

            String jsonRequest = new Gson().toJson(jsonBody);

            // Envia o corpo JSON da requisição
            try (OutputStream os = urlConnection.getOutputStream()) {
                byte[] input = jsonRequest.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response Code: " + responseCode);

            InputStream responseStream = urlConnection.getInputStream();

            // Read the response body
            StringBuilder response = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
            String responseLine;
            while ((responseLine = bufferedReader.readLine()) != null) {
                response.append(responseLine);
            }

            urlConnection.disconnect();
            return response.toString();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }


    public static String executeHttptPostDataTimeOut(String urlLink, List<Pair<String, String>> nameValuePairs, int tempo, int tempoleitura) {

        String returnResult = null;

        try {

            URL url = new URL(urlLink.toLowerCase());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(tempo);
            connection.setReadTimeout(tempoleitura);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder();
            for (int i = 0; i < nameValuePairs.size(); i++) {

                String paramName = nameValuePairs.get(i).first;
                String paramValue = nameValuePairs.get(i).second;

                if (paramValue == null)
                    paramValue = "";

                builder.appendQueryParameter(paramName, paramValue);

            }

            String postData = builder.build().getEncodedQuery();

            OutputStream os = connection.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            bw.write(postData);

            bw.flush();
            bw.close();
            os.close();

            InputStream in = connection.getInputStream();
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String linha;

            while ((linha = reader.readLine()) != null) {
                result.append(linha);
            }

            returnResult = result.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return returnResult;
    }

    public static void showMessage(String message, String titulo, Context ctx) {
        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
            dlg.setTitle(titulo);
            dlg.setMessage(message);
            dlg.setNeutralButton("OK", null);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    private static void showMessageHTML(String message, String titulo, Context ctx) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
        dlg.setTitle(titulo);
        dlg.setMessage(Html.fromHtml(message));
        dlg.setNeutralButton("OK", null);
        dlg.show();

    }

    private static void showMessageAtivarGPS() {

        System.gc();

    }


    public static boolean verificaConexao(Context c) {
        boolean conectado = false;

        try {
            ConnectivityManager conectivtyManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conectivtyManager != null) {
                conectivtyManager.getActiveNetworkInfo();
                if (conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    conectado = true;
                }

                if (conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null && conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected()) {
                    conectado = true;
                }

                if (conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
                    conectado = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        return conectado;
    }

    private static void startProgressDialog(String titulo, String mensagem) {

        try {
            pd = new ProgressDialog(Constantes.getCtxAtual());
            pd.setTitle(titulo);
            pd.setMessage(mensagem);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void stopProgressDialog() {
        try {
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    private static void startProgressBar(String titulo, String mensagem, int max, int progress) {
        pb = new ProgressDialog(Constantes.getCtxAtual());
        pb.setTitle(titulo);
        pb.setMessage(mensagem);
        pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pb.setProgress(progress);
        pb.setCancelable(false);
        pb.setMax(max);
        pb.show();

    }

    private static void startDoubleProgressBar(String titulo, String max) {

        Dpb = new DoubleProgressDialog(Constantes.getCtxAtual());
        Dpb.setTitle(titulo);
        Dpb.setCancelable(false);
        Dpb.setMax(Integer.parseInt(max));
        Dpb.show();
        EsconderSegundoProgress();
    }

    private static void atualizaDoubleProgressBar1(String no1, String atualiza, String quantidade) {

        Dpb.setMessageProgress1(no1);
        if (Integer.parseInt(atualiza) != 0) {
            Dpb.incrementProgressBy(Integer.parseInt(atualiza));
        }
        if (Integer.parseInt(quantidade) != 0) {
            Dpb.setMax(Integer.parseInt(quantidade));
        }
    }

    private static void atualizaDoubleProgressBar2(String no2, String atualiza, String quantidade) {

        Dpb.setMessageProgress2(no2);
        if (Integer.parseInt(atualiza) != 0) {
            Dpb.incrementSecondaryProgressBy(Integer.parseInt(atualiza));
        }
        if (Integer.parseInt(quantidade) != 0) {
            Dpb.setMax2(Integer.parseInt(quantidade));
        }
    }

    private static void EsconderSegundoProgress() {
        Dpb.esconderProgress2();
    }

    private static void ExibirSegundoProgress() {
        Dpb.exibirProgress2();
    }

    private static void stopDoubleProgressBar() {
        Dpb.dismiss();
    }

    private static void zerarDoubleProgressBar() {
        Dpb.setMax2(0);
        Dpb.setSecondaryProgress(0);
        Dpb.incrementSecondaryProgressBy(0);
    }

    private static void atualizaProgressBar(String titulo, String mensagem, int progresso) {
        pb.setTitle(titulo);
        pb.setMessage(mensagem);
        pb.incrementProgressBy(progresso);
    }

    private static void stopProgressBar() {
        try {
            pb.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    static final Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String[] arrayParamentros = ((String) msg.obj).split(Pattern.quote(";*@@*;"));

            if (msg.what == 1) {
                showMessage(arrayParamentros[1], arrayParamentros[0], Constantes.getCtxAtual());
            } else if (msg.what == 2) {
                startProgressDialog(arrayParamentros[0], arrayParamentros[1]);
            } else if (msg.what == 3) {
                startProgressBar(arrayParamentros[0], arrayParamentros[1], Integer.parseInt(arrayParamentros[2]), Integer.parseInt(arrayParamentros[3]));
            } else if (msg.what == 4) {
                atualizaProgressBar(arrayParamentros[0], arrayParamentros[1], Integer.parseInt(arrayParamentros[3]));
            } else if (msg.what == 5) {
                stopProgressDialog();
            } else if (msg.what == 6) {
                stopProgressBar();
            } else if (msg.what == 7) {
                startDoubleProgressBar(arrayParamentros[0], arrayParamentros[2]);
            } else if (msg.what == 8) {
                //no1, atualiza ,quantidade
                atualizaDoubleProgressBar1(arrayParamentros[1], arrayParamentros[3], arrayParamentros[2]);
            } else if (msg.what == 9) {
                //no2, atualiza, quantidade
                atualizaDoubleProgressBar2(arrayParamentros[4], arrayParamentros[6], arrayParamentros[5]);
            } else if (msg.what == 10) {
                EsconderSegundoProgress();
            } else if (msg.what == 11) {
                ExibirSegundoProgress();
            } else if (msg.what == 12) {
                stopDoubleProgressBar();
            } else if (msg.what == 13) {
                zerarDoubleProgressBar();
            } else if (msg.what == 14) {
                showMessageAtivarGPS();
            } else if (msg.what == 15) {
                AbrirPopUpMsgImagem(BitMapImgPopUpHandler);
            } else if (msg.what == 16) {
                showMessageHTML(arrayParamentros[1], arrayParamentros[0], Constantes.getCtxAtual());
            }

        }
    };

    public static void AtivaDialogHandler(int tipo, String titulo, String mensagem, int quantidade, int atualiza) {
        message = new Message();
        message.what = tipo;
        message.obj = titulo + ";*@@*;" + mensagem + ";*@@*;" + quantidade + ";*@@*;" + atualiza;
        FuncoesGlobal.dialogHandler.sendMessage(message);
    }

    private static int CalcularPercentualWidth(float Percentual) {
        return (int) ((Percentual * Constantes.getTamanhoTelaWidth()) /100);
    }

    public static int CalcularPercentualHeight(float Percentual) {
        return (int) ((Percentual * Constantes.getTamanhoTelaHeight()) /100);
    }

    private static void AbrirPopUpMsgImagem(final Bitmap imagem) {
        try {
            if (!PopUpAberto) {
                LinearLayout linearLayoutMaster = new LinearLayout(Constantes.getCtxAtual());
                linearLayoutMaster.setOrientation(LinearLayout.VERTICAL);
                linearLayoutMaster.setBackgroundResource(R.drawable.rounded_edittext);

                ImageView iconeFecharPopUp = new ImageView(Constantes.getCtxAtual());
                iconeFecharPopUp.setImageBitmap(FuncoesGlobal.scaleBitmap(BitmapFactory.decodeResource(Constantes.getCtxAtual().getResources(), R.drawable.fechar),CalcularPercentualWidth(6), CalcularPercentualHeight(4)));
                iconeFecharPopUp.setOnClickListener(v -> {
                    fecharPopUp();
                    BitMapImgPopUpHandler = null;
                });

                LinearLayout tableRowTituloPopUp = new LinearLayout(Constantes.getCtxAtual());
                tableRowTituloPopUp.setGravity(Gravity.RIGHT);
                tableRowTituloPopUp.addView(iconeFecharPopUp);

                linearLayoutMaster.addView(tableRowTituloPopUp);

                TouchImageView imageView = new TouchImageView(Constantes.getCtxAtual());
                imageView.setImageBitmap(imagem);

                linearLayoutMaster.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                dialog = new Dialog(Constantes.getCtxAtual());
                dialog.setContentView(linearLayoutMaster);
                dialog.setCancelable(false);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Definir o tamanho do Dialog
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = FuncoesGlobal.CalcularPercentualWidth(100);
                layoutParams.height = FuncoesGlobal.CalcularPercentualHeight(100);
                dialog.getWindow().setAttributes(layoutParams);

                dialog.show();
                PopUpAberto = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            dialog.dismiss();
            PopUpAberto = false;
            AbrirPopUpMsgImagem(BitMapImgPopUpHandler);
        }
    }

    private static void fecharPopUp() {
        if (PopUpAberto) {
            dialog.dismiss();
            PopUpAberto = false;
        }
    }

    public static String formatarDataBR(String data) {
        String[] dataTemp;
        dataTemp = data.split(" ")[0].split("-");
        return dataTemp[2] + "/" + dataTemp[1] + "/" + dataTemp[0];
    }

    public static String formatarDataHoraBR(String data) {
        if (data == null || data.trim().equals(""))
            return "00/00/0000 00:00:00";

        String[] dataTemp;
        dataTemp = data.split(" ");

        String[] a = dataTemp[0].split("-");

        if (dataTemp.length >= 2)
            return a[2] + "/" + a[1] + "/" + a[0] + " " + dataTemp[1];
        else
            return a[2] + "/" + a[1] + "/" + a[0];
    }

    public static String getDataAtual(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat(data);
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        return sdf.format(cal.getTime());
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        Bitmap mutableBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Matrix matrix = new Matrix();
        float scaleX = (float) dstWidth / bitmap.getWidth();
        float scaleY = (float) dstHeight / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, matrix, new Paint());
        return mutableBitmap;
    }

    public static void updateVersao(Context context) {
        String caminhoapk;
        try {

            AtivaDialogHandler(2, "Aguarde", "Efetuando download da nova versão...", 0, 0);

            String apkurl = (Constantes.getURLWebService() + "/versao/" + "pdv/android/easypdv_pagseguro.apk".toLowerCase()).replace("/webservices/ws_pdv_raj.php","");

            URL url = new URL(apkurl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();

            caminhoapk = Constantes.getPath() + "/easypdv_pagseguro.apk";
            FileOutputStream fos = new FileOutputStream(new File(caminhoapk));

            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();

            AtivaDialogHandler(5, "", "", 0, 0);

        } catch (IOException e) {
            e.printStackTrace();
            AtivaDialogHandler(5, "", "", 0, 0);
            AtivaDialogHandler(1, "", "Falha ao realizar download do aplicativo.", 0, 0);
            return;
        }

        try {
            ApkInstaller.installApplication(context, caminhoapk);
        } catch (Exception e) {
            e.printStackTrace();
            AtivaDialogHandler(5, "", "", 0, 0);
            AtivaDialogHandler(1, "", "Ops! Falha ao instalar atualização do aplicativo.", 0, 0);
        }
    }

    public static boolean isCPF(String CPF) {
        //Primeiro verifica se veio vazio, para poupar processamento.
        //Segundo ignora caracteres especiais, pois eles nao atrapalham.
        CPF = CPF.replaceAll(Pattern.quote("."),"").replaceAll(Pattern.quote("-"),"").replaceAll(Pattern.quote("/"), "");
        if (CPF.equals(""))
            return true;

        if (CPF.equals("00000000000") || CPF.equals("11111111111") || CPF.equals("22222222222") || CPF.equals("33333333333") || CPF.equals("44444444444") || CPF.equals("55555555555") || CPF.equals("66666666666") || CPF.equals("77777777777") || CPF.equals("88888888888") || CPF.equals("99999999999")|| (CPF.length() != 11))
            return false;

        char dig10;
        char dig11;
        int sm;
        int i, r, num, peso;

        try {

            sm = 0;
            peso = 10;
            for (i = 0; i < 9; i++) {
                // converte o i-esimo caractere do CPF em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posicao de '0' na tabela ASCII)
                num = (int) (CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else dig10 = (char)(r + 48); // converte no respectivo caractere numerico
            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 11;
            for(i=0; i<10; i++) {
                num = (int)(CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else dig11 = (char)(r + 48);
            // Verifica se os digitos calculados conferem com os digitos informados.
            if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10)))
                return true;
            return false;
        } catch (InputMismatchException erro)
        {
            return false;
        }
    }

    public static boolean isCNPJ(String CNPJ) {

        //Primeiro verifica se veio vazio, para poupar processamento.
        //Segundo ignora caracteres especiais, pois eles nao atrapalham.
        CNPJ = CNPJ.replaceAll(Pattern.quote("."),"").replaceAll(Pattern.quote("-"),"").replaceAll(Pattern.quote("/"), "");
        if (CNPJ.equals(""))
            return true;

        if (CNPJ.equals("00000000000000") || CNPJ.equals("11111111111111") || CNPJ.equals("22222222222222") || CNPJ.equals("33333333333333") || CNPJ.equals("44444444444444") || CNPJ.equals("55555555555555") || CNPJ.equals("66666666666666") || CNPJ.equals("77777777777777") || CNPJ.equals("88888888888888") || CNPJ.equals("99999999999999")|| (CNPJ.length() != 14))
            return false;

        char dig13;
        char dig14;
        int sm;
        int i, r, num, peso;

        try {
            sm = 0;
            peso = 2;
            for (i = 11; i >= 0; i--) {
                num = (int)(CNPJ.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig13 = '0';
            else
                dig13 = (char)((11-r) + 48);
            sm = 0;
            peso = 2;
            for (i=12; i>=0; i--) {
                num = (int)(CNPJ.charAt(i)- 48);
                sm = sm + (num * peso);
                peso=peso+1;
                if (peso==10)
                    peso=2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig14 = '0';
            else
                dig14 = (char)((11-r) + 48);
            if ((dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13)))
                return true;
            return false;
        } catch (InputMismatchException ex) {
            return false;
        }

    }


    /**
     * Verifica se a rede ativa permite a comunicação com o webservice; redes móveis não permitem.
     *
     * @param myContext contexto da activity ou view atual
     * @return se true, APP permite que um webservice seja consultado no servidor.
     */
    public static boolean comunicacaoPermiteTls(Context myContext) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getActiveNetwork exists only from API 23, so older devices use the NetworkInfo type
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    // Wi-Fi is tested before cellular, so a network reporting both transports is
                    // allowed. Any other transport, no active network, or a null manager all fall
                    // through to true.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return false;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return false;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The cast fails when the current context is not an Activity, and that exception is caught, so
     * the toast is dropped. The context is read again inside the runnable, so the toast goes to
     * whatever context is current when the UI thread runs it.
     */
    public static void showToastShort(final String txt) {
        try {
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                try {
                    Toast.makeText(Constantes.getCtxAtual(), txt, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the same as showToastShort but with the long duration. runOnUiThread lets the
     * download code call it from a background thread.
     */
    public static void showToast(final String txt) {
        try {
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                try {
                    Toast.makeText(Constantes.getCtxAtual(), txt, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned builder is empty on both success and failure. Here imagensBaixadasSucesso is
     * set to false only when flagMostrarMsg is true, while the category and channel downloads set
     * it on every failure.
     */
    public static StringBuilder baixarArquivoImagensProduto(String arquivo, String arquivoFinal, boolean flagMostrarMsg) {
        StringBuilder res = new StringBuilder("");

        String end_imagem_produto = Constantes.getPathImagemProduto();
        String URLWebService = Constantes.getURLWebService();
        // The script name is removed so the zip folders are resolved next to the webservice
        // script, in its directory.
        URLWebService = URLWebService.replace("ws_pdv_raj.php", ""); // padrao do nome do webservice

        //caminhos:
        // url mae do arquivo
        // caminho de pasta interna
        String[] CaminhoArquivo = {"", "", ""};

        // These two connection names use the shared zip folder. Every other name gets a subfolder
        // named after the connection.
        if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("frisaborerp")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemProduto/" + arquivo;//caminho completo do arquivo-> url mae do arquivo
        } else if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("sterbom")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemProduto/" + arquivo;
        } else {
            CaminhoArquivo[0] = URLWebService + "zipsImagemProduto/" + Constantes.getClienteConexao() + "/" + arquivo;
        }

        CaminhoArquivo[1] = end_imagem_produto;//caminho nome pasta que será salva imagens
        CaminhoArquivo[2] = arquivoFinal;//nome arquivo final
        try {
            // When this check fails, nothing is downloaded, no dialog is shown, and an empty
            // builder is returned.
            if (verificaConexao(Constantes.getCtxAtual())) {
                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);//configura o handler para mostrar a dialog de forma indeterminada
                    AtivaDialogHandler(2, "", "Preparando download dos produtos...", 0, 1);
                }

                // The whole URL is lowercased, including the connection folder and the file name,
                // so the names on the server must be lowercase to be found.
                URL url = new URL(CaminhoArquivo[0].toLowerCase(Locale.getDefault()));
                URLConnection conexao = url.openConnection();
                // The read timeout applies to each wait for data, not to the whole download. The
                // connect timeout limits only the connection setup.
                conexao.setReadTimeout(5000);
                conexao.setConnectTimeout(10000);
                conexao.connect();
                int fileLength = conexao.getContentLength();//pega o valor total de bytes do arquivo (-1 quando arquivo muito grande)

                MathEval math = new MathEval();
                // 1048576 is 1024 × 1024, so 5242880 bytes are shown as "5,00" or "5.00" mb
                // depending on the default locale used by String.format.
                double fileLengthMG = math.evaluate(fileLength + "/1048576");//conversao do arquivo para mg

                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);//configura o handler para mostrar a dialog de forma indeterminada
                    String msgDiag = "Progresso do download das imagens do produto...";
                    msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + " mb";//informa o progresso em megabytes com 2 casas decimais
                    AtivaDialogHandler(3, "", msgDiag, fileLength, 0);//configura e exibe a dialog
                }

                InputStream entrada = conexao.getInputStream();//efetivamente conecta

                BufferedInputStream bis = new BufferedInputStream(entrada, 5 * 1024);
                File diretorio = new File(CaminhoArquivo[1]);

                // The folder must exist before the FileOutputStream is opened, because opening
                // fails when the parent directory is missing.
                if (!diretorio.exists()) {
                    boolean mkdirs = diretorio.mkdirs();
                    if (mkdirs) {
                        System.gc();
                    }
                }
                FileOutputStream saida = new FileOutputStream(CaminhoArquivo[1] + "/" + CaminhoArquivo[2]);
                byte[] data = new byte[5 * 1024];//byte 5k
                int count = 0;
                while ((count = bis.read(data)) != -1) {//recebe os bytes de dentro do arquivo
                    if (flagMostrarMsg) {
                        String msgDiag = "Progresso do download das imagens do produto...";
                        msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + " mb";
                        AtivaDialogHandler(4, "", msgDiag, fileLength, count);
                    }
                    saida.write(data, 0, count);//grava os bytes no arquivo local
                }
                saida.flush();
                saida.close();
                entrada.close();
                bis.close();
                AtivaDialogHandler(6, "", "", 0, 0);//recolhe o carregamento
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (flagMostrarMsg) {
                Constantes.imagensBaixadasSucesso = false;
                AtivaDialogHandler(6, "", "", 0, 0);//recolhe o carregamento
                AtivaDialogHandler(1,
                        TextosIdiomas.str_aviso, "Verique sua conexão! Não foi possível baixar imagens do produto.", 0, 0);
            }
            res = new StringBuilder("");
        }

        return res;
    }

    public static StringBuilder baixarArquivoImagensCategoriasProduto(String arquivo, String arquivoFinal, boolean flagMostrarMsg) {
        StringBuilder res = new StringBuilder("");

        String end_imagem = Constantes.getPathImagemTipoProduto();
        String URLWebService = Constantes.getURLWebService();
        URLWebService = URLWebService.replace("ws_pdv_raj.php", ""); // padrao do nome do webservice

        //caminhos:
        // url mae do arquivo
        // caminho de pasta interna
        String[] CaminhoArquivo = {"", "", ""};

        if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("frisaborerp")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCategoriaProduto/" + arquivo;
        } else if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("sterbom")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCategoriaProduto/" + arquivo;
        } else {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCategoriaProduto/" + Constantes.getClienteConexao() + "/" + arquivo;
        }

        CaminhoArquivo[1] = end_imagem;
        CaminhoArquivo[2] = arquivoFinal;

        try {
            if (verificaConexao(Constantes.getCtxAtual())) {
                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);
                    AtivaDialogHandler(2, "", "Preparando download do arquivo...", 0, 1);
                }

                URL url = new URL(CaminhoArquivo[0].toLowerCase(Locale.getDefault()));
                URLConnection conexao = url.openConnection();
                conexao.setReadTimeout(5000);
                conexao.setConnectTimeout(10000);
                conexao.connect();

                int fileLength = conexao.getContentLength();//pega o valor total de bytes do arquivo (-1 quando arquivo muito grande)
                MathEval math = new MathEval();
                double fileLengthMG = math.evaluate(fileLength + "/1048576");//conversao do arquivo para mg

                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);//configura o handler para mostrar a dialog de forma indeterminada
                    String msgDiag = "Baixando imagens dos tipos de produto...";
                    msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + "mb";//informa o progresso em megabytes com 2 casas decimais
                    AtivaDialogHandler(3, "", msgDiag, fileLength, 0);//configura e exibe a dialog
                }

                InputStream entrada = conexao.getInputStream();//efetivamente conecta

                BufferedInputStream bis = new BufferedInputStream(entrada, 5 * 1024);
                File diretorio = new File(CaminhoArquivo[1]);

                if (!diretorio.exists()) {
                    boolean mkdirs = diretorio.mkdirs();
                    if (mkdirs) {
                        System.gc();
                    }
                }
                FileOutputStream saida = new FileOutputStream(CaminhoArquivo[1] + "/" + CaminhoArquivo[2]);
                byte[] data = new byte[5 * 1024];//byte 5k
                int count = 0;
                while ((count = bis.read(data)) != -1) {//recebe os bytes de dentro do arquivo
                    if (flagMostrarMsg) {
                        String msgDiag = "Baixando imagens dos tipos de produto...";
                        msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + "mb";//converte bytes em mb com 2 decimais
                        AtivaDialogHandler(4, "", msgDiag, fileLength, count);
                    }
                    saida.write(data, 0, count);//grava os bytes no arquivo local
                }
                saida.flush();
                saida.close();
                entrada.close();
                bis.close();
                AtivaDialogHandler(6, "", "", 0, 0);//recolhe o carregamento
            }
        } catch (Exception e) {
            // Unlike the product download, the failure flag is set even when messages are off.
            Constantes.imagensBaixadasSucesso = false;
            e.printStackTrace();
            if (flagMostrarMsg) {
                AtivaDialogHandler(6, "", "", 0, 0);
                AtivaDialogHandler(1,
                        TextosIdiomas.str_aviso, "Verique sua conexão! Não foi possível baixar as imagens das categorias.", 0, 0);
            }
            res = new StringBuilder("");
        }
        return res;
    }

    public static StringBuilder baixarArquivoImagensCanal(String arquivo, String arquivoFinal, boolean flagMostrarMsg) {
        StringBuilder res = new StringBuilder("");

        String end_imagem = Constantes.getPathImagemCanal();
        String URLWebService = Constantes.getURLWebService();
        URLWebService = URLWebService.replace("ws_pdv_raj.php", ""); // padrao do nome do webservice

        //caminhos:
        // url mae do arquivo
        // caminho de pasta interna
        String[] CaminhoArquivo = {"", "", ""};

        if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("frisaborerp")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCanalProduto/" + arquivo;//caminho completo do arquivo-> url mae do arquivo
        } else if (Constantes.getClienteConexao() != null && Constantes.getClienteConexao().equals("sterbom")) {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCanalProduto/" + arquivo;
        } else {
            CaminhoArquivo[0] = URLWebService + "zipsImagemCanalProduto/" + Constantes.getClienteConexao() + "/" + arquivo;
        }

        CaminhoArquivo[1] = end_imagem;//caminho nome pasta que será salva imagens
        CaminhoArquivo[2] = arquivoFinal;//arquivo final

        try {
            if (verificaConexao(Constantes.getCtxAtual())) {
                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);//configura o handler para mostrar a dialog de forma indeterminada
                    AtivaDialogHandler(2, "", "Preparando download do arquivo...", 0, 1);
                }
                URL url = new URL(CaminhoArquivo[0].toLowerCase(Locale.getDefault()));
                URLConnection conexao = url.openConnection();
                conexao.setReadTimeout(5000);
                conexao.setConnectTimeout(10000);
                conexao.connect();
                int fileLength = conexao.getContentLength();//pega o valor total de bytes do arquivo (-1 quando arquivo muito grande)

                MathEval math = new MathEval();
                double fileLengthMG = math.evaluate(fileLength + "/1048576");//conversao do arquivo para mg

                if (flagMostrarMsg) {
                    AtivaDialogHandler(5, "", "", 0, 0);//configura o handler para mostrar a dialog de forma indeterminada
                    String msgDiag = "Baixando imagens dos canais de produto...";
                    msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + "mb";//converte bytes em mb com 2 decimais
                    AtivaDialogHandler(3, "", msgDiag, fileLength, 0);//configura e exibe a dialog
                }

                InputStream entrada = conexao.getInputStream();//efetivamente conecta

                BufferedInputStream bis = new BufferedInputStream(entrada, 5 * 1024);
                File diretorio = new File(CaminhoArquivo[1]);

                if (!diretorio.exists()) {
                    boolean mkdirs = diretorio.mkdirs();
                    if (mkdirs) {
                        System.gc();
                    }
                }
                FileOutputStream saida = new FileOutputStream(CaminhoArquivo[1] + "/" + CaminhoArquivo[2]);
                byte[] data = new byte[5 * 1024];//byte 5k
                int count = 0;
                while ((count = bis.read(data)) != -1) {//recebe os bytes de dentro do arquivo
                    if (flagMostrarMsg) {
                        String msgDiag = "Baixando imagens dos canais de produto...";
                        msgDiag += "\nTamanho do arquivo: " + String.format("%.2f", fileLengthMG) + "mb";
                        AtivaDialogHandler(4, "", msgDiag, fileLength, count);
                    }
                    saida.write(data, 0, count);//grava os bytes no arquivo local
                }
                saida.flush();
                saida.close();
                entrada.close();
                bis.close();
                AtivaDialogHandler(6, "", "", 0, 0);//recolhe o carregamento
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imagensBaixadasSucesso = false;
            if (flagMostrarMsg) {
                AtivaDialogHandler(6, "", "", 0, 0);
                AtivaDialogHandler(1,
                        TextosIdiomas.str_aviso, "Verique sua conexão! Não foi possível baixar as imagens dos canais.", 0, 0);
            }
            res = new StringBuilder("");
        }
        return res;
    }

    /**
     * Extracts every entry of path/zipname into path and returns the names of the files written,
     * in zip order. Directory entries and rejected entries are not listed. On an IOException the
     * names extracted up to that point are still returned, and the files already written stay on
     * disk.
     */
    public static List<String> unpackZip(String path, String zipname) {
        InputStream is;
        ZipInputStream zis;
        List<String> ret = new ArrayList<>();
        try {
            String filename;
            is = new FileInputStream(path + "/" + zipname);//caminho de onde o arquivo zip foi salvo
            zis = new ZipInputStream(new BufferedInputStream(is));//insstancia um zip
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            while ((ze = zis.getNextEntry()) != null) {//pega proximo arquivo zip
                filename = ze.getName();//seta o nome do arquivo
                String caminhoprinc = path;
                try {
                    // The logo entry is redirected to the client image folder. The containment
                    // check below is then made against that folder instead of the zip's folder.
                    if (filename.equals("logo_cliente.png")) {//nome da logo deve ser sempre padraonizado com esse nome
                        caminhoprinc = Constantes.getPathImagemCliente();//seta o caminho interno do arquivo
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File destino = arquivoDentroDaPasta(caminhoprinc, filename);
                // Rejected entries are skipped without writing anything and are not added to the
                // returned list.
                if (destino == null) {//entrada aponta para fora da pasta de destino
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {//se for a pasta principal
                    File fmd = destino;
                    boolean mkdirs = fmd.mkdirs();//cria diretorio
                    if (mkdirs) {
                        System.gc();
                    }
                    continue;
                }
                // An existing file with the same name is overwritten.
                FileOutputStream fout = new FileOutputStream(destino);//arquivo a ser salvo
                while ((count = zis.read(buffer)) != -1) {//le os bytes do buffer
                    fout.write(buffer, 0, count);

                }
                fout.close();
                zis.closeEntry();
                ret.add(filename);
            }
            zis.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Retorna o arquivo da entrada dentro da pasta informada, ou null se o caminho sair dela
     */
    private static File arquivoDentroDaPasta(String pasta, String nome) throws IOException {
        File destino = new File(pasta + "/" + nome);
        // Both paths are made canonical so that "..", "." and symbolic links inside the entry name
        // are resolved before comparing. A name like "../x.png" therefore lands outside the folder
        // and is rejected.
        String pastaCanonica = new File(pasta + "/").getCanonicalPath();
        String destinoCanonico = destino.getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling such as
        // ".../img2/a.png" does not pass as being inside ".../img". Canonical paths normally have
        // no trailing separator, but a root folder does, so the separator is added only when it is
        // missing.
        String prefixo = pastaCanonica.endsWith(File.separator) ? pastaCanonica : pastaCanonica + File.separator;
        // Equality allows an entry that resolves to the folder itself, such as a directory entry
        // named "./". Anything else must start with the prefix.
        if (!destinoCanonico.equals(pastaCanonica) && !destinoCanonico.startsWith(prefixo)) {
            return null;
        }
        return destino;
    }

    /**
     * metodo para gerenciar o carregamento de imagens do aplicativo
     */
    public static void desfocarImageView(Context appContext, int flagAtivarImgDefault, ImageView imageView, String path) {
        try {
            if (imageView != null && path != null) {
                if ((!path.equals(""))) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Disk and memory caches are skipped, so a file replaced at the same path
                        // by a later download is shown freshly instead of as a cached copy. Empty
                        // or null paths leave the ImageView untouched.
                        Glide.with(appContext).load(file)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageView);
                    } else {
                        Glide.with(appContext).load(R.drawable.sem_imagem)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageView);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * metodo para gerenciar o carregamento de imagens do aplicativo
     * 1- o produto pode até ter imagem local, porém não será carregada a mesma, será carregada do web apenas após o click na imagem
     */
    public static void desfocarImageViewProduto(Context appContext, int flagAtivarImgDefault, ImageView imageView, String path, Produto prod) {
        try {
            if (imageView != null && path != null) {
                if ((!path.equals(""))) {
                    File file = new File(path);
                    boolean showImage = file.exists();
                    // When this flag is 1, a local file is never shown. The view gets the
                    // magnifier icon if a web image exists, and the no-image drawable otherwise.
                    if (Constantes.flag_nao_carregar_imgs_clique_visualiza == 1) {
                        if (FuncoesGlobal.flagVerificarExisteImagemWeb(prod)) {
                            Glide.with(appContext).load(R.drawable.lupa)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(imageView);
                            return;//encerra se imagem do web existir e opção de mostrar apenas la estiver habilitada
                        }
                        showImage = false;
                    }
                    if (showImage) {
                        Glide.with(appContext).load(file)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageView);
                    } else {
                        Glide.with(appContext).load(R.drawable.sem_imagem)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageView);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Verifica se o produto possui imagem no web, que pode então ser exibida ao usuário
     *
     * @return true or false
     */
    public static boolean flagVerificarExisteImagemWeb(Produto produto) {
        boolean flag = false;
        if (produto == null) {
            return false;
        }
        try {
            //1- verifica se tem nome da imagem e se não é imagem de sem_foto
            if (produto.foto_produto_alta_res_web != null && !produto.foto_produto_alta_res_web.contains("sem_foto")) {
                flag = true;
            }
            //2- verifica se tem nome da imagem e se não é imagem de sem_foto
            if (produto.foto_produto_web != null && !produto.foto_produto_web.contains("sem_foto")) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Método para ver se está usando algum desconto que está vinculado por um tipo de produto
     *
     * @param listPart listagem de pagamentos
     * @return true se houve algum ajuste em desconto, referente à tipo de produto
     */
    public static boolean estaUsandoDescontoTipoProd(ArrayList<RelacaoFormaPagamento> listPart) {
        boolean flagAjuste = false;
        try {
            // When the feature flag is 0, the answer is always false, whatever the payments are.
            if (Constantes.flag_habilitar_desc_por_tipo_prod == 0) {
                return false;//não precisa realizar nada
            }
            if (listPart != null && listPart.size() > 0) {
                for (RelacaoFormaPagamento relacaoPgto : listPart) {
                    // Cancelled payment entries are ignored, and the first active entry with a
                    // product type code above 0 is enough.
                    if (relacaoPgto.cod_tipo_prod_para_desc > 0 && relacaoPgto.flagCancelado == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            flagAjuste = false;//dar uma segurança para continuar o sistema
        }
        return flagAjuste;
    }

    /**
     * Converte casas decimais para 2 fixas
     *
     * @param valor valor
     */
    public static float convertDecimal2(float valor) {
        // Zero is returned directly. If formatting or parsing fails, the input is returned
        // unchanged.
        if (valor == 0) {
            return 0;
        }
        float res = valor;
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(localeBrasil);
            // The pattern has no grouping, so the output is like "3,14" with a comma from the
            // pt-BR symbols. The comma is turned into a dot for Float.parseFloat, so 3.14159f
            // gives 3.14.
            DecimalFormat decimalFormat = new DecimalFormat(("0.00"), symbols);
            String tmp = decimalFormat.format(valor);
            tmp = tmp.replace(".", "").replace(",", ".");
            res = Float.parseFloat(tmp);
        } catch (Exception p) {
        }
        return res;
    }

    /**
     * Converte formato de dinheiro em double para passar aos campo valorVendaBase
     *
     * @param formato formato
     */
    public static double realToDouble(String formato) {
        // Null, empty or unparsable input returns 0.
        double valor = 0;
        if (formato == null) {
            return 0;//encerra
        }
        try {
            if (!formato.equals("")) {
                // replaceAll takes a regex, so the dot is quoted; an unquoted "." would match
                // every character. For example, "R$ 1.234,56" gives "1234.56" and then 1234.56.
                String tmp = formato.replace("R$", "").replace("R", "").replace("$", "").replace("?", "").replace(" ", "")
                        .replaceAll(Pattern.quote("."), "").replace(",", ".");
                System.gc();
                valor = Double.parseDouble(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valor;
    }

    public static void setClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copiado!", text);
            clipboard.setPrimaryClip(clip);
            FuncoesGlobal.showToast("Copiado!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String doubleToReal(double valor) {

        // -0.0 == 0 is true, so this replaces negative zero with positive zero. That keeps a "-"
        // from appearing in "R$ 0,00".
        if (valor == 0) {
            valor = 0;
        }
        String english = NumberFormat.getCurrencyInstance(localeBrasil).format(valor);
        // The pt-BR currency format may separate the symbol with a non-breaking space, so every
        // symbol and space form is stripped and a single "R$ " is put back. For example, 1234.5
        // gives "R$ 1.234,50".
        english = english.replace("R$", "").replace("R", "").replace("$", "").replace(" ", "")
                .replace("\u00A0", "");
        System.gc();
        return "R$ " + english.trim();
    }

    public static String doubleToFormatBrazil(double valor) {
        String res = "";
        res = doubleToReal(valor);
        // This keeps only the number, for example "R$ 1.234,50" gives "1.234,50".
        res = res.replace("R", "").replace("$", "").replace(" ", "").replace("\u00A0", "")
                .replace("\t", "");
        return res.trim();
    }

    /**
     * Converte formato de dinheiro em double para passar aos campo valorVendaBase e manter as casas decimais contidas no valor
     *
     * @param valor valor
     */
    public static String decimalToFormatString(double valor) {
        // This is the 2-decimal pt-BR form, for example 1234.0 gives "1.234,00". It is used
        // whenever the value has no fractional part.
        String formato = FuncoesGlobal.doubleToFormatBrazil(valor);//em 2 casas decimais
        boolean flagAjuste = false;
        try {
            // Double.toString always uses '.' as the decimal separator, so the split gives the
            // integer and fraction digits, for example "1234.5" gives ["1234","5"].
            String tmp = Double.toString(valor);
            String[] vet = tmp.split("\\.");
            if (vet.length == 2) {
                if (vet[1] == null || vet[1].trim().equals("")) {
                    vet[1] = "0";
                }
                // The fraction is cut to 3 digits only for the "> 0" test below. When it is
                // nonzero, formato takes the full tmp, so 1.23456 stays "1,23456".
                if (vet[1].trim().length() >= 4) {
                    vet[1] = vet[1].trim().substring(0, 3);
                }
                if (Double.parseDouble(vet[1].trim()) > 0) {//possui parte fracionada
                    flagAjuste = true;
                    formato = tmp;
                    formato = formato.replace(".", ",");
                } else {
                    formato = FuncoesGlobal.doubleToFormatBrazil(valor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        formato = formato.replace("R", "").replace("$", "").replace(" ", "").replace("\u00A0", "")
                .replace("\t", "").trim();
        try {
            if (!formato.equals("")) {
                String[] vet = formato.split(",");
                if (vet.length == 2) {
                    if (!flagAjuste) {
                        if (vet[1].equals("0") || vet[1].equals("00") || vet[1].equals("000")
                                || vet[1].equals("0000") || vet[1].equals("00000")) {
                            // The grouping dots are removed, so 1234.0 gives "1.234,00" and then
                            // "1234".
                            formato = vet[0].replace(".", "");//sem parte fracionada
                        }
                    } else {
                        // Short fractions are padded to 3 digits, for example 1234.5 gives
                        // "1234,5" and then "1234,500", and 0.25 gives "0,250".
                        if (vet[1].length() == 1) {
                            formato = vet[0] + "," + vet[1] + "00";
                        } else if (vet[1].length() == 2) {
                            formato = vet[0] + "," + vet[1] + "0";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (formato.trim().equals("")) {
            formato = "0";
        }

        System.gc();
        return formato.trim();
    }


    /**
     * converte para um valor inteiro para transformar em um formato de entrada por massa
     * mascara de texto, usado no pinpad
     *
     * @param formato R$22,00
     * @return retorno 2200
     */
    public static int strToCardValue(String formato) {
        // Removes the symbol, grouping and decimal separator, so "R$ 1.234,56" gives 123456.
        // Nothing is caught: null input or a result outside the int range throws.
        return Integer.parseInt(formato.replace("R$", "").replace("$", "").replace("R", "").replace(" ", "")
                .replace(".", "").replace(",", "").replace("\u00A0", ""));
    }

    public static void hideSoftKeyBoard(Context context) {
        try {
            if (context != null) {
                // Passing 0 only hides the keyboard; it never toggles the saved setting.
                hideSoftKeyboard(context, 0);//oculta teclado
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Esconde o teclado
     */
    public static void hideSoftKeyboard(Context activity, int deslocarMandarParaTrasInvertFlag) {
        try {
            if (((Activity) activity).getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(((Activity) activity).getCurrentFocus()).getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With flag 1 the stored keyboard setting is flipped and saved, whether or not a keyboard
        // was hidden.
        if (deslocarMandarParaTrasInvertFlag == 1) {//alterna o teclado virtual e salva a configuração
            if (Constantes.tecladoVirtual == 0) {
                Constantes.tecladoVirtual = 1;
            } else {
                Constantes.tecladoVirtual = 0;
            }
            salvarTXTConfiguracoes();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * With tecladoVirtual equal to 0 the soft keyboard is kept from opening on focus, and any
     * other value allows it. Null arrays and null fields are skipped. An exception stops the
     * remaining fields.
     */
    public static void verificarTecladoVirtualEditText(EditText... mcampo) {
        if(mcampo != null) {
            try {
                for (EditText campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for currency fields.
     */
    public static void verificarTecladoVirtualEditTextMoeda(EditTextMoeda... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextMoeda campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for CPF/CNPJ fields.
     */
    public static void verificarTecladoVirtualEditTextCPFCNPJ(EditTextCPF_CNPJ... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextCPF_CNPJ campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for postal code fields.
     */
    public static void verificarTecladoVirtualEditTextCEP(EditTextCep... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextCep campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for phone fields.
     */
    public static void verificarTecladoVirtualEditTextTelefone(EditTextTelefone... mcampo) {
        if(mcampo != null) {
            try {
                for (EditTextTelefone campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as verificarTecladoVirtualEditText for autocomplete fields.
     */
    public static void verificarTecladoVirtualAutoCompleteTextView(AutoCompleteTextView... mcampo) {
        if(mcampo != null) {
            try {
                for (AutoCompleteTextView campo : mcampo) {
                    if (campo != null) {
                        if (Constantes.tecladoVirtual == 0) {
                            campo.setShowSoftInputOnFocus(false);
                            System.gc();
                        } else {
                            campo.setShowSoftInputOnFocus(true);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        System.gc();
    }

    ////////////////
    //IMPRESSÕES BOX
    ////////////////

    public static void impressaoAndroidBOX(Context ctx, String txt, boolean imprimir_logo_ficha, String qr_img, JSONObject objVenda){

        try {
            if(objVenda != null) {
                // The globals are cleared first so values from an earlier sale cannot carry over.
                // After this block they are never null, only empty. With a null objVenda they keep
                // their previous values.
                Constantes.txtFilaPedidoGlobal = null;
                Constantes.qrCodeFilaPedidoGlobal = null;
                if (objVenda.has("texto_fila_pedido")) {
                    try {
                        Constantes.txtFilaPedidoGlobal = objVenda.getString("texto_fila_pedido");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Read only when texto_fila_pedido exists. A missing qr_code_fila_pedido
                        // throws here, is caught, and ends up as "".
                        Constantes.qrCodeFilaPedidoGlobal = objVenda.getString("qr_code_fila_pedido");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (Constantes.txtFilaPedidoGlobal == null) {
                    Constantes.txtFilaPedidoGlobal = "";
                }
                if (Constantes.qrCodeFilaPedidoGlobal == null) {
                    Constantes.qrCodeFilaPedidoGlobal = "";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            boolean destaque_pedido = false;
            String texto_destaque_pedido = null;
            float tamanho_texto_destaque_pedido = 0;
            boolean destaque_delivery = false;
            String texto_destaque_delivery = null;
            float tamanho_texto_destaque_delivery = 0;

            if(objVenda != null) {
                // getInt throws when the value is not numeric; the outer catch then skips printing
                // entirely.
                destaque_pedido = (objVenda.has("destaque_pedido") && objVenda.getInt("destaque_pedido") == 1);
                if (destaque_pedido) {
                    // A highlight needs the flag equal to 1 and a non-empty text; otherwise it is
                    // switched off.
                    if (objVenda.has("texto_destaque_pedido") && objVenda.getString("texto_destaque_pedido") != null && !objVenda.getString("texto_destaque_pedido").equals("")) {
                        texto_destaque_pedido = objVenda.getString("texto_destaque_pedido");
                        // A size of zero or less is ignored and the size stays 0.
                        if(objVenda.has("tamanho_texto_destaque_pedido") && objVenda.getDouble("tamanho_texto_destaque_pedido") > 0){
                            tamanho_texto_destaque_pedido = (float) objVenda.getDouble("tamanho_texto_destaque_pedido");
                        }
                    } else {
                        destaque_pedido = false;
                    }
                }

                destaque_delivery = (objVenda.has("destaque_delivery") && objVenda.getInt("destaque_delivery") == 1);
                if (destaque_delivery) {
                    if (objVenda.has("texto_destaque_delivery") && objVenda.getString("texto_destaque_delivery") != null && !objVenda.getString("texto_destaque_delivery").equals("")) {
                        texto_destaque_delivery = objVenda.getString("texto_destaque_delivery");
                        if(objVenda.has("tamanho_texto_destaque_delivery") && objVenda.getDouble("tamanho_texto_destaque_delivery") > 0){
                            tamanho_texto_destaque_delivery = (float) objVenda.getDouble("tamanho_texto_destaque_delivery");
                        }
                    } else {
                        destaque_delivery = false;
                    }
                }
            }

            //IMPRIMIR
            if(Constantes.impressora_utilizada == 1){
                impressaoPrinoliaRede(Constantes.printerPrinoliaRede, ctx, txt, imprimir_logo_ficha, qr_img, objVenda, true);
            }else{//EPSON
                impressaoEpson(txt, imprimir_logo_ficha, qr_img, objVenda, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Prints the main receipt, then any extra receipts from objVenda, one after another on the
     * calling thread.
     */
    private static void impressaoEpson(String txt, boolean imprimir_logo_ficha, String qr_img, JSONObject objVenda, boolean destaque_pedido, String texto_destaque_pedido, float tamanho_texto_destaque_pedido, boolean destaque_delivery, String texto_destaque_delivery, float tamanho_texto_destaque_delivery){

        try {

            //IMPRIMIR
            epsonImprimir(txt, imprimir_logo_ficha, qr_img, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            // Blocks the calling thread until the first receipt finishes, so imprimidoSucesso is
            // settled before impressaoGenerica reads it.
            while (FuncoesGlobal.imprimindo) { try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); } }

            //VERIFICAR PARA IMPRIMIR mais de uma imagem
            impressaoGenerica(objVenda);

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    /**
     * Starts one Epson job on a new thread and returns at once; imprimindo goes false and
     * imprimidoSucesso holds the outcome when it ends.
     */
    private static void epsonImprimir(String txt, boolean imprimir_logo_ficha, String qr_img, boolean destaque_pedido, String texto_destaque_pedido, float tamanho_texto_destaque_pedido, boolean destaque_delivery, String texto_destaque_delivery, float tamanho_texto_destaque_delivery){
        // Set on the calling thread, before the worker starts, so a caller that polls imprimindo
        // right after this returns cannot see false and move on before the job has begun.
        FuncoesGlobal.imprimindo = true;
        new Thread(() -> {
            // Cleared inside the worker, so it reflects only the job started here.
            FuncoesGlobal.imprimidoSucesso = false;
            ImpressoraEpson2.imprimirEpson2(txt, imprimir_logo_ficha, qr_img, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
            // ImpressoraEpson2.imprimindo stays 0 while the job runs; 1 counts as success and any
            // other value as failure.
            while(ImpressoraEpson2.imprimindo == 0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            FuncoesGlobal.imprimidoSucesso = (ImpressoraEpson2.imprimindo == 1);
            FuncoesGlobal.imprimindo = false;
            System.gc();
        }).start();
    }

    /**
     * Prints the extra receipts described by the suffixed keys of objVenda. A null objVenda prints
     * nothing.
     */
    private static void impressaoGenerica(JSONObject objVenda){
        if(objVenda == null){
            return;
        }
        // Indices 0 to 99 are scanned independently, so gaps are allowed: entries 0 and 5 print
        // even when 1 to 4 are absent.
        for(int i_print=0; i_print < 100; i_print++){//começa em 0 vai até no maximo 99
            try {

                if(objVenda.has("textoImprimir_"+i_print) && !objVenda.getString("textoImprimir_"+i_print).equals("")){

                    String qr_img_generico = "";
                    if(objVenda.has("QrCodeImprimir_"+i_print) && !objVenda.getString("QrCodeImprimir_"+i_print).equals("")){
                        qr_img_generico = objVenda.getString("QrCodeImprimir_"+i_print);
                    }

                    // Extra receipts print only while the last Epson job succeeded; after one
                    // failure the remaining indices are skipped, because nothing else sets the
                    // flag back to true.
                    if(imprimidoSucesso) {

                        // Waits 2200 ms between receipts, so each extra receipt adds at least 2.2
                        // s.
                        try { Thread.sleep(2200); } catch (InterruptedException e) { e.printStackTrace(); }

                        String str_fila_pedido_txt_generico = objVenda.getString("textoImprimir_"+i_print);

                        // The logo prints unless logoImprimir_N is present and equals 0.
                        boolean imprimir_logo_ficha_generico = !objVenda.has("logoImprimir_" + i_print) || objVenda.getInt("logoImprimir_" + i_print) != 0;

                        boolean destaque_pedido = (objVenda.has("destaque_pedido_"+i_print) && objVenda.getInt("destaque_pedido_"+i_print) == 1);
                        String texto_destaque_pedido = null;
                        float tamanho_texto_destaque_pedido = 0;
                        if(destaque_pedido){
                            if(objVenda.has("texto_destaque_pedido_"+i_print) && objVenda.getString("texto_destaque_pedido_"+i_print) != null && !objVenda.getString("texto_destaque_pedido_"+i_print).equals("")){
                                texto_destaque_pedido = objVenda.getString("texto_destaque_pedido_"+i_print);
                                if(objVenda.has("tamanho_texto_destaque_pedido_"+i_print) && objVenda.getDouble("tamanho_texto_destaque_pedido_"+i_print) > 0){
                                    tamanho_texto_destaque_pedido = (float) objVenda.getDouble("tamanho_texto_destaque_pedido_"+i_print);
                                }
                            }else{
                                destaque_pedido = false;
                            }
                        }
                        boolean destaque_delivery = (objVenda.has("destaque_delivery_"+i_print) && objVenda.getInt("destaque_delivery_"+i_print) == 1);
                        String texto_destaque_delivery = null;
                        float tamanho_texto_destaque_delivery = 0;
                        if(destaque_delivery){
                            if(objVenda.has("texto_destaque_delivery_"+i_print) && objVenda.getString("texto_destaque_delivery_"+i_print) != null && !objVenda.getString("texto_destaque_delivery_"+i_print).equals("")){
                                texto_destaque_delivery = objVenda.getString("texto_destaque_delivery_"+i_print);
                                if(objVenda.has("tamanho_texto_destaque_delivery_"+i_print) && objVenda.getDouble("tamanho_texto_destaque_delivery_"+i_print) > 0){
                                    tamanho_texto_destaque_delivery = (float) objVenda.getDouble("tamanho_texto_destaque_delivery_"+i_print);
                                }
                            }else{
                                destaque_delivery = false;
                            }
                        }

                        //IMPRIMIR
                        epsonImprimir(str_fila_pedido_txt_generico, imprimir_logo_ficha_generico, qr_img_generico, destaque_pedido, texto_destaque_pedido, tamanho_texto_destaque_pedido, destaque_delivery, texto_destaque_delivery, tamanho_texto_destaque_delivery);
                        // Waits for this receipt before moving on to the next index, so receipts
                        // never overlap.
                        while(FuncoesGlobal.imprimindo){try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}}

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException from any key stops the loop, so the later indices are not
                // printed even if they are well formed.
                break;
            }
        }
    }

    /////////////
    //IMPRESSÕES
    /////////////

    public static void impressaoPagseguro(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        // Each call builds its own PlugPag and returns at once. Failures are only printed, never
        // returned.
        new Thread(()->{
            try {
                PlugPag plugPag = new PlugPag(applicationContext);
                printFilePagseguro(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, new PrinterUseCase(plugPag), applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    /**
     * Returns at once; printing happens on a new thread and errors are only printed.
     */
    public static void impressaoGetnet(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileGetnet(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoStone(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileStone(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoCaixa(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileCaixa(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoRede(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileRede(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoJusta(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileJusta(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoMercadoPago(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileMercadoPago(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    //dialog bloquear tela por tempo na impressão
    public static void dialogBloquearTelaPorTempoImpressao(){
        // A value of 1 turns this dialog off entirely, both showing and closing.
        if(Constantes.esconderDialogBloquearTelaPorTempoImpressao == 1){
            return;
        }
        // A dialog already on screen is left alone, so repeated calls do not stack dialogs or
        // timers.
        if(Constantes.dialogProgressImpressaoMulti != null && Constantes.dialogProgressImpressaoMulti.isShowing()){
            return;
        }
        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
            try {
                Constantes.dialogProgressImpressaoMulti = ProgressDialog.show(Constantes.getCtxAtual(), "", "Validando impressão...", true);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        new Thread() {
            public void run() {
                // The screen stays blocked for a fixed 8000 ms no matter when printing actually
                // ends.
                try { Thread.sleep(8000); } catch(Exception e) {e.printStackTrace();}
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    try {
                        // Dismisses whatever dialog the field holds at that moment. An exception,
                        // such as a null field, is only printed.
                        Constantes.dialogProgressImpressaoMulti.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }
        }.start();
    }

    /**
     * Closes the blocking dialog early, only when it is showing and the dialog is not turned off.
     */
    public static void fecharDialogBloquearTelaPorTempoImpressao(){
        try{
            if(Constantes.esconderDialogBloquearTelaPorTempoImpressao == 1){
                return;
            }
            if(Constantes.dialogProgressImpressaoMulti != null && Constantes.dialogProgressImpressaoMulti.isShowing()){
                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                    try {
                        Constantes.dialogProgressImpressaoMulti.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void impressaoTerminalTecToy(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                // Value 2 selects the T2s printing routine, and any other value uses the default
                // TecToy routine.
                if(Constantes.flag_equipamento_tectoy == 2){
                    printFileTermTecToyT2s(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
                }else {
                    printFileTermTecToy(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    public static void impressaoCielo(Context applicationContext, String key, String txt, int debug_on_off, boolean imprimir_logo_ficha, String qrCodeGuri, JSONObject objVenda){
        new Thread(()->{
            try {
                printFileCielo(txt, debug_on_off, qrCodeGuri, imprimir_logo_ficha, objVenda, applicationContext);
            }catch (Exception e){
                e.printStackTrace();
            }
            System.gc();
        }).start();
    }

    /**
     * Renders the receipt to an image file and prints that file. Context c must be an Activity,
     * because the work is posted to its UI thread.
     */
    private static void printFilePagseguro(String txt, int debug_on_off, String qrCodeGuri, boolean imprimir_logo_ficha, JSONObject objVenda, PrinterUseCase printer, Context c){
        ((Activity) c).runOnUiThread(()->{
            try {
                final String PATH_DOWNLOAD_IMG = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Download/goku.jpg";
                // Nothing is sent to the printer when rendering returns false.
                if(textToImg(txt, debug_on_off, qrCodeGuri, objVenda, PATH_DOWNLOAD_IMG, imprimir_logo_ficha)) {
                    // The print runs on the io scheduler and results come back on the main thread.
                    // The loading indicator goes on at subscribe and off on either completion or
                    // error.
                    printer.printFile(PATH_DOWNLOAD_IMG)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe(disposable -> {
                                FuncoesGlobal.showLoadingPagseguro(c, true, "subscribe");
                                System.gc();
                            })
                            .doOnComplete(()-> {
                                FuncoesGlobal.showLoadingPagseguro(c, false, "complete");
                                System.gc();
                            })
                            .subscribe(result -> {
                                        //Procces result value
                                        System.gc();
                                    },
                                    throwable -> {
                                        //Process error event
                                        FuncoesGlobal.showErrorPrintPagseguro(throwable.getMessage());
                                        FuncoesGlobal.showLoadingPagseguro(c, false, "throwable");
                                        System.gc();
                                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        System.gc();
    }

    /**
     * Context c must be an Activity. The print result is only logged and never reported back to
     * the caller.
     */
    private static void printFileGetnet(String txt, int debug_on_off, String qrCodeGuri, boolean imprimir_logo_ficha, JSONObject objVenda, Context c){
        ((Activity) c).runOnUiThread(()->{
            try {
                Bitmap imagem_gerada_para_impresao = textToImgGetnet(txt, debug_on_off, qrCodeGuri, objVenda, imprimir_logo_ficha);
                    ///Se não for nulo
                if(imagem_gerada_para_impresao != null) {
                    // init comes before the settings and content, and print runs last, after all
                    // content has been added.
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);
                    PosDigital.getInstance().getPrinter().addImageBitmap(1, imagem_gerada_para_impresao);
                    // Four blank lines are added after the image.
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().addText(0," ");
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            Log.v("testeimpressao", "successo");
                        }

                        @Override
                        public void onError(int i) throws RemoteException {
                            Log.v("testeimpressao", "erro imprimir");
                        }
                    });
                }
            }catch (Exception e){
                Log.v("erroimpressao", e.toString());
                e.printStackTrace();
            }
        });
        System.gc();
    }

    /*
 * Static print and file helpers. Each printFile method renders the receipt to a bitmap and sends
 * it through one terminal's printer API.
 */
	
	private static void printFileStone(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStone(theText, textSize, title, jsonNota, isNotaPagseguro);
				// Both sides are divided by the same factor, so the aspect ratio is kept. Example:
				// 1000x3000 becomes 327x983.
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int)(image.getWidth()/div), (int)(image.getHeight()/div), true);
				final int tamanho_folha_impressao = 595;
				// Page count rounds up, so a partial last page still gets a slice. Example: a
				// scaled height of 1500 gives ceil(1500 / 595) = 3 pages.
				final int quantidadePages = (int)Math.ceil((double)(imagemRead.getHeight()/(double)tamanho_folha_impressao));
				final ArrayList<Bitmap> tbBitmaps = new ArrayList<Bitmap>(quantidadePages);
				int proximaY = 0;
				int tamCorte = tamanho_folha_impressao;
				// An image shorter than one page gives a single slice of its full height. In that
				// case biggerY equals the height, so the else branch runs once.
				if(tamanho_folha_impressao > imagemRead.getHeight()){
					tamCorte = imagemRead.getHeight();
				}
				for(int i=0; i < quantidadePages; i++){
					final int biggerY = proximaY + tamCorte;
					if(biggerY > imagemRead.getHeight()){
						// This is the last, shorter slice. It starts one row after the previous
						// cut and runs to the bottom. Example: height 1500 gives slices 0–595,
						// 595–1190, then 1191 with a height of 309.
						tbBitmaps.add(Bitmap.createBitmap(imagemRead,0,(proximaY + 1),imagemRead.getWidth(),(imagemRead.getHeight() - (proximaY + 1))));
						break;
					} else{
						tbBitmaps.add(Bitmap.createBitmap(imagemRead,0,proximaY,imagemRead.getWidth(),tamCorte));
					}
					proximaY = biggerY;
				}
				final PosPrintProvider posPrint = new PosPrintProvider(ctx);
				for (final Bitmap bitmap:tbBitmaps){
					posPrint.addBitmap(bitmap);
				}
				// Kept in its own try so that a failure adding the trailing feed still lets the
				// bitmaps print.
				try{
					// Two line feeds after the last bitmap advance the paper past the image.
					posPrint.addLine("\n\n");
				} catch (Exception e){
					e.printStackTrace();
				}
				posPrint.setConnectionCallback(new StoneCallbackInterface() {
					@Override
					public void onSuccess() {
						Toast.makeText(ctx, "Recibo impresso", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError() {
						Toast.makeText(ctx, "Erro ao imprimir: "+posPrint.getListOfErrors(), Toast.LENGTH_SHORT).show();
					}
				});
				posPrint.execute();
			}
			catch(Exception erro)
			{
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileCaixa(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()->{
			PrinterService printerService = null;
			try{
				// Initialise the helper when there is no instance or it has lost connectivity. The
				// 1 s sleep gives the init time to take effect before the printer is requested.
				if((SmartPosHelper.getInstance() == null) || (SmartPosHelper.getInstance()!= null && !SmartPosHelper.getInstance().getConnectivity().isConnected())){
					SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
					Thread.sleep(1000);
				}
				printerService = SmartPosHelper.getInstance().getPrinter();
				// An already open printer is closed and given 1 s, so open() always starts from a
				// closed state.
				if(printerService.isConnected()) {
					printerService.close();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				printerService.open();
				Thread.sleep(1000);
			} catch (Exception ex){
				ex.printStackTrace();
			}
			final PrinterService finalPrinterService = printerService;
			final Activity activity = (Activity)ctx;
			activity.runOnUiThread(()->{
				try{
					final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
					final double div = 3.05;
					final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int)(image.getWidth()/div), (int)(image.getHeight()/div), true);
					// The warning dialog is shown, but printImage is still attempted afterwards.
					if(!finalPrinterService.isConnected()) {
						AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
					}
					// Both callbacks close the printer, so the next job reopens it from scratch.
					finalPrinterService.printImage(imagemRead, new IOnPrintFinished.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							Log.i("MotionPaths", "printImage onSuccess");
							finalPrinterService.close();
						}
						@Override
						public void onFailed(int error, String msg) throws RemoteException {
							Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
							finalPrinterService.close();
						}
					});
				}
				catch(Exception erro)
				{
					Log.v("erroimpressao",erro.toString());
					erro.printStackTrace();
				}
			});
		}).start();
		System.gc();
	}

	private static void printFileRede(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()-> {
			try {
				final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				RedeTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}

	private static void printFileJusta(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(()-> {
			try {
				final Bitmap image = textToImgCaixa(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				JustaTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}

	private static void printFileMercadoPago(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		new Thread(() -> {
			try {
				final Bitmap image = textToImgMercadoPago(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 3.05;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				MercadoPagoTerminalHelper.imprimirBitmap(imagemRead);
			} catch (Exception erro) {
				Log.v("erroimpressao", erro.toString());
				erro.printStackTrace();
			}
		}).start();
		System.gc();
	}
	
	private static void printFileTermTecToy(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStone(theText, textSize, title, jsonNota, isNotaPagseguro);
				final int dpiTecToyA5_M150 = 150;
				// 150 / 50.0 gives a divisor of 3.0, so a 900 px wide image prints 300 px wide.
				final double div = dpiTecToyA5_M150/50.0;
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div), true);
				final String ts = Long.toString(Calendar.getInstance().getTimeInMillis());
				// The millisecond timestamp in the name keeps successive receipts from writing
				// over each other's temp PNG.
				final String file_path = Constantes.getPathImagemCliente() + "/cupom_imp_"+ts+".png";
				File file = new File(file_path);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				}
				FileOutputStream ostream = null;
				try {
					ostream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// PNG is lossless, so the quality argument has no effect.
				imagemRead.compress(CompressFormat.PNG, 100, ostream);
				try {
					ostream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					final String nomeFile99 = file_path;
					Constantes.imprimirTecToyBMP(nomeFile99);
					Constantes.imprimirTecToy("\n\n\n\n\n\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Equipment type 2 gets extra feed lines and a paper cut after the image.
					if (Constantes.flag_equipamento_tectoy == 2){
						Constantes.imprimirTecToy("\n\n\n\n\n");
						Constantes.cortarPapelTectoy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The temp file is removed on a separate thread, only after the print calls have
				// returned.
				new Thread(() -> {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
			catch(Exception erro)
			{
				// Any failure while rendering, writing or printing shows dialog 5.
				AtivaDialogHandler(5, "", "", 0, 0);
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileTermTecToyT2s(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgStoneT2s(theText, textSize, title, jsonNota, isNotaPagseguro);
				final double div = 2.6;
				final double div2 = 2.85;
				// Width and height use different divisors, so the aspect ratio changes. Example:
				// 1000x2000 becomes 384x701.
				final Bitmap imagemRead = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / div), (int) (image.getHeight() / div2), true);
				final String ts = Long.toString(Calendar.getInstance().getTimeInMillis());
				final String file_path = Constantes.getPathImagemCliente() + "/cupom_imp_"+ts+".png";
				File file = new File(file_path);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
				}
				FileOutputStream ostream = null;
				try {
					ostream = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				imagemRead.compress(CompressFormat.PNG, 100, ostream);
				try {
					ostream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					final String nomeFile99 = file_path;
					Constantes.imprimirTecToyBMP(nomeFile99);
					Constantes.imprimirTecToy("\n\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (Constantes.flag_equipamento_tectoy == 2){
						Constantes.imprimirTecToy("\n\n\n\n\n");
						Constantes.cortarPapelTectoy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Thread(() -> {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
			catch(Exception erro)
			{
				AtivaDialogHandler(5, "", "", 0, 0);
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	private static void printFileCielo(final String theText, final int textSize, final String title, final boolean isNotaPagseguro, final JSONObject jsonNota, final Context ctx){
		final Activity activity = (Activity)ctx;
		activity.runOnUiThread(()->{
			try{
				final Bitmap image = textToImgCielo(theText, textSize, title, jsonNota, isNotaPagseguro);

				final PrinterManager printerManager = new PrinterManager(ctx);
				HashMap<String, Integer> conf = new HashMap<>();
				conf.put("key_attributes_align", 0);
				conf.put("key_attributes_typeface", 1);
				conf.put("key_attributes_textsize", 20);

				printerManager.printImage(image, conf, new PrinterListener() {
					@Override
					public void onPrintSuccess()
					{
						Log.d("cieloPrint", "OK!");
					}
					@Override
					public void onError(Throwable throwable) {
						Log.d("cieloPrint", "onError");
					}
					@Override
					public void onWithoutPaper() {
						Log.d("cieloPrint", "onWithoutPaper");
					}
				});
			}
			catch(Exception erro)
			{
				Log.v("erroimpressao",erro.toString());
				erro.printStackTrace();
			}
		});
		System.gc();
	}

	public static void showLoadingPagseguro(final Context ctx, final boolean show, final String msg){
		if(ctx != null && show && msg != null){
			System.gc();
		}
	}

	public static void showErrorPrintPagseguro(final String msg){
		try {
			FuncoesGlobal.showToast(msg);
		}catch ( Exception ex){
			ex.printStackTrace();
		}
	}

	public static void openCashDrawer(final String ip, final int port){
		// Runs on its own thread because Android forbids socket I/O on the main thread. Connect
		// and write errors only show a toast.
		new Thread(()->{
			try {
			    final Socket socket = new Socket(ip, port);
			    final OutputStream outToServer = socket.getOutputStream();
			    // The bytes are sent unchanged in a single write, then the socket is closed.
			    byte[] stringToSend = {0x1b, 0x70, 0x00, 0x19, 0x19};
			    outToServer.write(stringToSend);
			    outToServer.flush();
			    outToServer.close();
			    socket.close();
			}catch ( Exception ex){
				FuncoesGlobal.showToast("Erro ao abrir gaveta");
				ex.printStackTrace();
			}
		}).start();
	}

	public static void parearImpressoraPrinoliaRede(final Context ctx, final String mac){
		try{
			final Activity activity = (Activity)ctx;
			activity.runOnUiThread(()->{
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, null, true, mac, false, null, -1.0F, false, null);
					obs.impressaoPrinolia(); //pareando a impressora
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			});
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	
	private static void impressaoPrinoliaRede(final Printer printer, final Context ctx, final String fileName, final boolean isBase64, final String qrcode, final JSONObject jsonNota, final boolean semCorte){
		try {
			// Both flags are reset before the worker starts, so its wait loop never sees the state
			// of an earlier job.
			imprimidoSucesso = false;
			imprimindo = true;
			new Thread(()->{
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, fileName, isBase64, qrcode, printer, semCorte, null, false, null, -1f);
					obs.impressaoPrinolia();
					// Blocks this worker until imprimindo turns false. The follow-up prints only
					// run if imprimidoSucesso was set by then.
					while(imprimindo){
						try{
							Thread.sleep(500);
						}catch(InterruptedException erro){
							erro.printStackTrace();
						}
					}
					if(imprimidoSucesso)
						impressaoGenericaPrinolia(printer, ctx, jsonNota, semCorte);
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
				System.gc();
			}).start();
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Prints up to 100 extra blocks from jsonNota, one at a time. Each block waits 2 s and then
	 * waits for imprimindo to turn false before the next one starts.
	 */
	private static void impressaoGenericaPrinolia(final Printer printer, final Context ctx, final JSONObject jsonNota, final boolean semCorte){
		imprimindo = true;
		try {
			if(jsonNota == null){
				return;
			}
			// Keys are textoImprimir_0 to textoImprimir_99. A missing or empty text skips that
			// index, so gaps in the numbering are allowed.
			for(int x=0; x <  100; x++){
				//tratando campos texto/QrCode, estes serao dinamicos
				String textoImprimir = "";
				String QrCodeImprimir = "";
				if(jsonNota.has("textoImprimir_"+x) && !jsonNota.getString("textoImprimir_"+x).equals(""))
					textoImprimir = jsonNota.getString("textoImprimir_"+x);
				else
					continue;
				// The QR code is optional. An absent or empty value prints the block without one.
				if(jsonNota.has("QrCodeImprimir_"+x) && !jsonNota.getString("QrCodeImprimir_"+x).equals(""))
					QrCodeImprimir = jsonNota.getString("QrCodeImprimir_"+x);
				// If an earlier job did not succeed, every remaining block is skipped.
				if(imprimidoSucesso){
					try{
						Thread.sleep(2000);
					}catch(InterruptedException erro){
						erro.printStackTrace();
					}
					boolean isLogo = true;
					// The logo is on by default and is turned off only by an explicit
					// logoImprimir_x of 0.
					if(jsonNota.has("logoImprimir_"+x) && jsonNota.getInt("logoImprimir_"+x) == 0)
						isLogo = false;
					PrinoliaPrinter obs = new PrinoliaPrinter(ctx, textoImprimir, isLogo, QrCodeImprimir, printer, semCorte, null, false, null, -1f);
					obs.impressaoPrinolia();
					while(imprimindo){
						try{
							Thread.sleep(500);
						}catch(InterruptedException erro){
							erro.printStackTrace();
						}
					}
					System.gc();
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only reached after the loop or a JSON error, not after the early return on a null
		// jsonNota. In those cases imprimidoSucesso is left as it was.
		imprimidoSucesso = true;
	}

	public static void impressaoVirtualCozinhaProdutos(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha){
		try{
			// Prints only when a MAC is given and subtotalTabela is not blank. Otherwise nothing
			// happens.
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Same as impressaoVirtualCozinhaProdutos, with an extra line-feed adjustment passed on to the
	 * printer.
	 */
	public static void impressaoVirtualCozinhaProdutos2(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha, final float aumentar_lf_imp_cozinha){
		try{
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha, aumentar_lf_imp_cozinha);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Same as the variant above, plus jsonConfigs passed on to the printer.
	 */
	public static void impressaoNotaCozinhaDelivery(final String macAddress, final String subtotalTabela, final boolean estabelecimentoRobo, final String txtImpressaoCozinha, final float tamImpressaoCozinha, final boolean aumentarImpressao, final String ip_ambiente_cozinha, final float aumentar_lf_imp_cozinha, final String jsonConfigs){
		try{
			if(macAddress != null && subtotalTabela != null && !subtotalTabela.trim().equals("")){
				try{
					PrinoliaPrinter obs = new PrinoliaPrinter(Constantes.getCtxAtual(), subtotalTabela, false, macAddress, estabelecimentoRobo, txtImpressaoCozinha, tamImpressaoCozinha, aumentarImpressao, ip_ambiente_cozinha, aumentar_lf_imp_cozinha, jsonConfigs);
					obs.impressaoPrinolia();
				}
				catch(Exception erro){
					erro.printStackTrace();
				}
			}
		}
		catch(Exception erro){
			erro.printStackTrace();
		}
		System.gc();
	}
	
	public static void deleteCache(final Context context) {
	    try {
	        final File dir = context.getCacheDir();
	        deleteDir(dir);
	    } catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Deletes depth first, because a directory can only be removed once it is empty. It stops at
	 * the first failure and returns false, leaving later entries in place. A null or missing path
	 * returns false.
	 */
	public static boolean deleteDir(final File dir) {
	    if (dir != null && dir.isDirectory()) {
	        final String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            final boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return dir.delete();
	    } else if(dir!= null && dir.isFile()) {
	        return dir.delete();
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Empties four image folders in order. The first failed deletion returns false and leaves the
	 * remaining folders untouched. The folders themselves are then deleted without checking the
	 * result. Any exception returns false.
	 */
	public static boolean deleteImagesFromApp(){
		try{
			final File fileImgTipoProduto = new File(Constantes.getPathImagemTipoProduto());
			final File fileImgCanal = new File(Constantes.getPathImagemCanal());
			final File fileImgProduto = new File(Constantes.getPathImagemProduto());
			final File fileImgCliente = new File(Constantes.getPathImagemCliente());
			if(fileImgTipoProduto.isDirectory()){
				final String[] children = fileImgTipoProduto.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgTipoProduto, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgCanal.isDirectory()){
				final String[] children = fileImgCanal.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgCanal, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgProduto.isDirectory()){
				final String[] children = fileImgProduto.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgProduto, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			if(fileImgCliente.isDirectory()){
				final String[] children = fileImgCliente.list();
				for (int i = 0; i < children.length; i++) {
				    final boolean success = FuncoesGlobal.deleteDir(new File(fileImgCliente, children[i]));
				    if (!success){
				        return false;
				    }
				}
			}
			fileImgTipoProduto.delete();
			fileImgCanal.delete();
			fileImgProduto.delete();
			fileImgCliente.delete();
			
		}catch (Exception erro){return false;}
		return true;
	}


	/**
	 * Returns null for null input. Because a ParsePosition is used, an unparseable string also
	 * returns null instead of throwing, and any text after the parsed part is ignored.
	 */
	public static Date stringToDate(final String dataHora, String format) {
		if (dataHora == null) {
			return null;
		}
		final ParsePosition pos = new ParsePosition(0);
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		final Date stringDate = simpleDateFormat.parse(dataHora, pos);
		return stringDate;
	}

	/**
	 * Returns true only if the PNG was fully written and closed. The bitmap is recycled here, so
	 * it cannot be reused. On failure, a toast is shown.
	 */
	public static boolean textToImg(final String theText, final int textSize, final String title, final JSONObject jsonNota, final String file_path, final boolean isNotaPagseguro) {
		boolean geradoSucesso = false;
		try {
			final Bitmap bitmap = generateImagePrintPagseguro(theText, textSize, title, isNotaPagseguro, jsonNota);
			final FileOutputStream oosImage = new FileOutputStream(file_path);
			bitmap.compress(CompressFormat.PNG, 100, oosImage);
			bitmap.recycle();
			oosImage.close();
			geradoSucesso = true;
		} catch (Exception erro) {
			erro.printStackTrace();
			FuncoesGlobal.showToast("Ops! Falha ao gerar impressão.");
		}
		System.gc();
		return geradoSucesso;
	}

	/**
	 * Returns null if rendering fails, after showing a toast, so callers must check the result.
	 */
	public static Bitmap textToImgGetnet(final String theText, final int textSize, final String title, final JSONObject jsonNota, final boolean isNotaPagseguro) {
		Bitmap bitmap = null;
		try {
			bitmap = generateImagePrintPagseguro(theText, textSize, title, isNotaPagseguro, jsonNota);
		} catch (Exception erro) {
			erro.printStackTrace();
			FuncoesGlobal.showToast("Ops! Falha ao gerar impressão.");
		}
		System.gc();
		return bitmap;
	}

    /*
 * Static helpers that lay out receipt text, the client logo and QR codes as views, render them to
 * bitmaps and send them to terminal printers. All views are created with Constantes.getCtxAtual().
 */

    /**
     * Builds the print bitmap. On any exception it shows a toast and returns null, so callers must
     * handle a null result.
     */
    public static Bitmap textToImgStone(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintStone(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgCaixa(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintCaixa(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgMercadoPago(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintMercadoPago(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgStoneT2s(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintStoneT2s(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    /**
     * Same contract as textToImgStone: it returns null after a toast when rendering fails.
     */
    public static Bitmap textToImgCielo(final String texto, int tamanhoFonte, String qr_Code, JSONObject jsonObject, boolean buscarConfig) {
        Bitmap bitmap = null;

        try {
            bitmap = generateImagePrintCielo(texto, tamanhoFonte, qr_Code, buscarConfig, jsonObject);

        } catch (Exception err) {

            err.printStackTrace();
            showToast("Ops! Falha ao gerar impressão.");
        }

        System.gc();
        return bitmap;
    }

    //Método move a imagem do logo para um lado, o texto para outro e o qrcode para um lado exclusivo, se o qr_code estiver vazio é emitido impressão somente dos dois primeiros
    private static Bitmap generateImagePrintPagseguro(String textoImprimir, int tamanhoFonte, String qr_Code, boolean buscarConfig, JSONObject jsonObject) {

        LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
        layoutBitmap.setOrientation(LinearLayout.VERTICAL);
        layoutBitmap.setBackgroundColor(Color.WHITE);

        // A value of -1 or less means "take the size from the JSON". Because this runs before the
        // queue-ticket check further down, a tamanhoFonte key of 0 or more also turns off the
        // queue-ticket section.
        if (tamanhoFonte <= -1 && jsonObject != null && jsonObject.length() > 0 && jsonObject.has("tamanhoFonte")) {
            try {
                tamanhoFonte = jsonObject.getInt("tamanhoFonte");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A blank textoImprimir skips the logo header, the main text and qr_Code together. Only
        // the JSON sections below can still print.
        if (textoImprimir != null && !textoImprimir.trim().equals("")) {

            Bitmap bitmapTexto = drawText(textoImprimir, 1155, -1, tamanhoFonte);
            LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
            layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
            // The weight sum of 2 with a logo weight of 1 gives the logo half of the row's width.
            layoutImageLogoAndQr.setWeightSum(2f);
            layoutImageLogoAndQr.setGravity(Gravity.CENTER);

            if (buscarConfig && Constantes.logoCliente.exists()) {
                LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                Drawable d1 = null;

                try {
                    if (Constantes.logoCliente.exists()) {
                        d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    } else {
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }

                if (d1 != null) {
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                    bitmap = scaleBitmap(bitmap, 480, 360);
                    img.setImageBitmap(bitmap);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.addView(img);
                }

                // Weight 1 of the row's sum of 2 gives the logo half of the row's width.
                layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }

            layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageText = new ImageView(Constantes.getCtxAtual());
            imageText.setImageBitmap(bitmapTexto);
            layoutBitmap.addView(imageText);

            if (qr_Code != null && !qr_Code.trim().equals("")) {
                LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrgEncoder = null;
                // flagQrCodeMaior is cleared here, so it enlarges only the next QR code. The other
                // two flags stay set and keep every later QR code at 1155 px.
                if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                    Constantes.flagQrCodeMaior = false;
                    qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 1155);
                } else {
                    qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 800);
                }

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(qrCode);
                    linearQrCode.setGravity(Gravity.CENTER);
                    linearQrCode.addView(img);

                } catch (
                        WriterException e) {
                    e.printStackTrace();

                }
                layoutBitmap.addView(linearQrCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }

        if (jsonObject != null && jsonObject.length() > 0) {
            // Reads blocks indexed 0 to 99 from keys suffixed with _N. An index with no keys is
            // skipped and the loop goes on, but the first JSONException, such as a key of the
            // wrong type, stops all later indexes.
            for (int iTimes = 0; iTimes < 100; iTimes++) {
                try {
                    boolean imprimirLogo = true;

                    // The logo is printed unless logoImprimir_N is present and exactly 0.
                    if (jsonObject.has("logoImprimir_" + iTimes) && jsonObject.getInt("logoImprimir_" + iTimes) == 0) {
                        imprimirLogo = false;
                    }

                    int tamanhoFonte2 = -1;

                    if (jsonObject.has("tamanhoFonte_" + iTimes)) {
                        tamanhoFonte2 = jsonObject.getInt("tamanhoFonte_" + iTimes);
                    }

                    String codigo = "";

                    if (jsonObject.has("QrCodeImprimir_" + iTimes) && !jsonObject.getString("QrCodeImprimir_" + iTimes).equals("")) {
                        codigo = jsonObject.getString("QrCodeImprimir_" + iTimes);
                    }

                    String textoTmpImprimir = "";

                    if (jsonObject.has("textoImprimir_" + iTimes) && !jsonObject.getString("textoImprimir_" + iTimes).equals("")) {
                        textoTmpImprimir = jsonObject.getString("textoImprimir_" + iTimes);
                    }

                    // A blank text, or the literal "null" that a JSON null gives when read as a
                    // string, skips the whole block. A block's logo or QR code is never printed
                    // without its text.
                    if (!textoTmpImprimir.trim().equals("") && !textoTmpImprimir.trim().equals("null")) {

                        Bitmap bitmapTexto = drawText(textoTmpImprimir, 1155, -1, tamanhoFonte2);
                        LinearLayout ensembleLinear = new LinearLayout(Constantes.getCtxAtual());
                        ensembleLinear.setOrientation(LinearLayout.VERTICAL);
                        ensembleLinear.setBackgroundColor(Color.WHITE);

                        if (imprimirLogo) {
                            Drawable d1 = null;
                            try {
                                d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception err) {
                                err.printStackTrace();
                                d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                            if (d1 != null) {
                                LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                                linearLayout.setGravity(Gravity.CENTER);
                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                                // Block logos are scaled to 450x300, smaller than the 480x360
                                // header logo.
                                bitmap = scaleBitmap(bitmap, 450, 300);
                                img.setImageBitmap(bitmap);

                                linearLayout.addView(img);
                                ensembleLinear.addView(linearLayout, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        // Inside a block the order is logo, then QR code, then text. In the header
                        // above, the text comes before the QR code.
                        if (codigo != null && !codigo.trim().equals("")) { //Imprimir QrCode Comanda

                            // Block QR codes are always 680 px. The enlargement flags do not apply
                            // to them.
                            QRGEncoder rGrEncoder = new QRGEncoder(codigo, null, QRGContents.Type.TEXT, 680);

                            try {

                                Bitmap qrCode = rGrEncoder.encodeAsBitmap();
                                LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearQrCode.setGravity(Gravity.CENTER);
                                ImageView img = new ImageView(Constantes.getCtxAtual());

                                img.setImageBitmap(qrCode);
                                linearQrCode.addView(img);

                                ensembleLinear.addView(linearQrCode, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                            } catch (WriterException e) {
                                e.printStackTrace();

                            }
                        }

                        ImageView imageTexto = new ImageView(Constantes.getCtxAtual());
                        imageTexto.setImageBitmap(bitmapTexto);
                        ensembleLinear.addView(imageTexto);

                        // Fixes each block at 1155 px wide, the same width the text bitmap is
                        // drawn at.
                        ensembleLinear.setLayoutParams(new LinearLayout.LayoutParams(1155,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        layoutBitmap.addView(ensembleLinear);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // The queue ticket prints only when both its text and its QR code are non-blank. If
        // qr_code_fila_pedido is missing, getString throws, the value stays null and nothing of
        // this section prints.
        if (tamanhoFonte <= -1 && jsonObject != null && jsonObject.length() > 0 && jsonObject.has("texto_fila_pedido")) {

            String textoFilaPedido = null;
            String qr_CodeFilaPedido = null;

            try {
                textoFilaPedido = jsonObject.getString("texto_fila_pedido");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                qr_CodeFilaPedido = jsonObject.getString("qr_code_fila_pedido");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qr_CodeFilaPedido != null && !qr_CodeFilaPedido.trim().equals("")) {
                    // Queue-ticket text always uses font size 80, whatever size is configured.
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, -1, 80);
                    LinearLayout layoutQrCodeFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutQrCodeFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutQrCodeFilaPedido.setWeightSum(2f);
                    layoutQrCodeFilaPedido.setGravity(Gravity.CENTER);

                    layoutBitmap.addView(layoutQrCodeFilaPedido,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imageTexto = new ImageView(Constantes.getCtxAtual());
                    imageTexto.setImageBitmap(bitmapTexto);
                    layoutBitmap.addView(imageTexto);

                    if (qr_CodeFilaPedido != null && !qr_CodeFilaPedido.trim().equals("")) {
                        LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                        QRGEncoder qrgEncoder = null;
                        if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qr_CodeFilaPedido, null, QRGContents.Type.TEXT, 1155);
                        } else {
                            qrgEncoder = new QRGEncoder(qr_CodeFilaPedido, null, QRGContents.Type.TEXT, 800);
                        }

                        try {
                            Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(qrCode);
                            linearQrCode.setGravity(Gravity.CENTER);
                            linearQrCode.addView(img);

                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutBitmap.addView(linearQrCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Sets the whole render to 1155 px wide, matching the width every drawText call uses, with
        // the height following the content.
        layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        System.gc();
        return layoutGenerateBitmap(layoutBitmap);
    }


    //Separa a impressão do QrCode das demais informações no layout final
    public static void impressaoQrCodeSimples(String qr_Code, String texto) {

        try {

            PlugPag plugPag = new PlugPag(Constantes.getCtxAtual());
            PrinterUseCase printerUseCase = new PrinterUseCase(plugPag);
            // This is the same path used by impressaoQrCodeSimplesCaixa. A second print started
            // before the first has read the file replaces its content.
            String localPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
            layoutBitmap.setOrientation(LinearLayout.VERTICAL);
            layoutBitmap.setBackgroundColor(Color.WHITE);

            // Nothing is built or printed when qr_Code is null or empty, even if texto is given.
            if(qr_Code != null && !qr_Code.isEmpty()) {

                Bitmap bitmapTexto = drawText(texto, 1155, -1, -1);
                LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
                layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
                layoutImageLogoAndQr.setWeightSum(2f);
                layoutImageLogoAndQr.setGravity(Gravity.CENTER);

                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                    Drawable d1 = null;

                    try {
                        if (Constantes.logoCliente.exists()) {
                            d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (d1 != null) {
                        ImageView img = new ImageView(Constantes.getCtxAtual());
                        Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                        bitmap = scaleBitmap(bitmap, 480, 360);
                        img.setImageBitmap(bitmap);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.addView(img);
                    }

                    layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }

                layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView imageText = new ImageView(Constantes.getCtxAtual());
                imageText.setImageBitmap(bitmapTexto);
                layoutBitmap.addView(imageText);

                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                layoutQrCode.setOrientation(LinearLayout.VERTICAL);
                layoutQrCode.setBackgroundColor(Color.WHITE);

                QRGEncoder qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 1155);

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrCode.setGravity(Gravity.CENTER);
                    ImageView img = new ImageView(Constantes.getCtxAtual());

                    img.setImageBitmap(qrCode);
                    linearQrCode.addView(img);

                    layoutQrCode.addView(linearQrCode, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                } catch (WriterException e) {
                    e.printStackTrace();

                }

                layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                layoutBitmap.addView(layoutQrCode);

                FileOutputStream fOutImg = new FileOutputStream(localPathFile);
                Bitmap bitmap = layoutGenerateBitmap(layoutBitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutImg);
                // The bitmap can be recycled at once because printing reads the saved file, not
                // this bitmap.
                bitmap.recycle();
                fOutImg.close();

                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {

                    try {
                        // The file is read and printed on the io scheduler while callbacks run on
                        // the main thread. The loading indicator shows on subscribe and hides on
                        // either completion or error.
                        printerUseCase.printFile(localPathFile)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnSubscribe(disposable -> {

                                    showLoadingPagseguro(Constantes.getCtxAtual(), true, "subscribe");

                                    System.gc();

                                })
                                .doOnComplete(() -> {
                                    showLoadingPagseguro(Constantes.getCtxAtual(), false, "complete");

                                    System.gc();

                                })
                                .subscribe(success -> {

                                    System.gc();

                                }, throwable -> {

                                    showErrorPrintPagseguro(throwable.getMessage());
                                    showLoadingPagseguro(Constantes.getCtxAtual(), false, "throwable");

                                    System.gc();
                                });

                    } catch (Exception e) {
                        // The flag is reset only when building the print chain throws. A normal
                        // finish or an error callback leaves it as it was.
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                    }
                });
            }

            System.gc();

        } catch (Exception err) {
            err.printStackTrace();

            System.gc();
        }
    }

    /**
     * Renders the same layout as impressaoQrCodeSimples, then scales it and prints it through the
     * SmartPosHelper printer service. The 1 s sleeps block the calling thread.
     */
    public static void impressaoQrCodeSimplesCaixa(String qr_Code, String texto) {

        try {
            // Initialises the helper again when it is missing or disconnected, then waits 1 s for
            // it. Errors are only logged here. If init failed, getInstance in the next block fails
            // and that failure is caught there.
            if (SmartPosHelper.getInstance() == null ||
                    SmartPosHelper.getInstance() != null && !SmartPosHelper.getInstance().getConnectivity().isConnected()) {

                SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
                Thread.sleep(1000);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {

            PrinterService printerApi = SmartPosHelper.getInstance().getPrinter();

            // Closes an open session and opens a new one, with 1 s pauses, so each print starts on
            // a freshly opened printer.
            if (printerApi.isConnected()) {
                printerApi.close();
                Thread.sleep(1000);
            }

            printerApi.open();
            Thread.sleep(1000);

            String localPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutBitmap = new LinearLayout(Constantes.getCtxAtual());
            layoutBitmap.setOrientation(LinearLayout.VERTICAL);
            layoutBitmap.setBackgroundColor(Color.WHITE);

            // Nothing is built or printed when qr_Code is null or empty, even if texto is given.
            if(qr_Code != null && !qr_Code.isEmpty()) {

                Bitmap bitmapTexto = drawTextCielo(texto, 1155, -1, -1);
                LinearLayout layoutImageLogoAndQr = new LinearLayout(Constantes.getCtxAtual());
                layoutImageLogoAndQr.setOrientation(LinearLayout.HORIZONTAL);
                layoutImageLogoAndQr.setWeightSum(2f);
                layoutImageLogoAndQr.setGravity(Gravity.CENTER);

                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
                    Drawable d1 = null;

                    try {
                        if (Constantes.logoCliente.exists()) {
                            d1 = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        d1 = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (d1 != null) {
                        ImageView img = new ImageView(Constantes.getCtxAtual());
                        Bitmap bitmap = ((BitmapDrawable) d1).getBitmap();
                        bitmap = scaleBitmap(bitmap, 480, 360);
                        img.setImageBitmap(bitmap);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.addView(img);
                    }

                    layoutImageLogoAndQr.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }

                layoutBitmap.addView(layoutImageLogoAndQr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView imageText = new ImageView(Constantes.getCtxAtual());
                imageText.setImageBitmap(bitmapTexto);
                layoutBitmap.addView(imageText);

                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                layoutQrCode.setOrientation(LinearLayout.VERTICAL);
                layoutQrCode.setBackgroundColor(Color.WHITE);

                // The QR code is drawn at 900 px inside a row that is fixed at 1400 px high.
                QRGEncoder qrgEncoder = new QRGEncoder(qr_Code, null, QRGContents.Type.TEXT, 900);

                try {
                    Bitmap qrCode = qrgEncoder.encodeAsBitmap();
                    LinearLayout linearQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrCode.setGravity(Gravity.CENTER);
                    ImageView img = new ImageView(Constantes.getCtxAtual());

                    img.setImageBitmap(qrCode);
                    linearQrCode.addView(img);

                    layoutQrCode.addView(linearQrCode, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1400));

                } catch (WriterException err) {
                    err.printStackTrace();

                }

                layoutBitmap.setLayoutParams(new LinearLayout.LayoutParams(1155,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                layoutBitmap.addView(layoutQrCode);

                FileOutputStream fOutImg = new FileOutputStream(localPathFile);
                Bitmap bitmap = layoutGenerateBitmap(layoutBitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutImg);
                // The bitmap is not recycled here because it is scaled below.
                fOutImg.close();

                try {

                    // Shrinks the 1155 px wide render for this printer. For example, 1155 / 3.05
                    // gives 378 px wide after the int cast truncates. Height shrinks by the same
                    // factor, so the aspect ratio is kept.
                    double divisionValue = 3.05;
                    int newWidth = (int) (bitmap.getWidth() / divisionValue);
                    int newHeight = (int) (bitmap.getHeight() / divisionValue);
                    Bitmap bNew = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                    // Shows the warning but still tries to print.
                    if (!printerApi.isConnected()) {
                        AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
                    }

                    // The printer is closed only from these two callbacks, once the print succeeds
                    // or fails.
                    printerApi.printImage(bNew, new IOnPrintFinished.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {

                            Log.i("MotionPaths", "printImage onSuccess");
                            printerApi.close();
                        }

                        @Override
                        public void onFailed(int error, final String msg) throws RemoteException {
                            Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
                            printerApi.close();
                        }
                    });

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            
            System.gc();

        } catch (Exception err) {
            err.printStackTrace();

            // The flag is reset only when this outer block fails.
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /*
 * Static helpers that lay out a receipt image (optional logo, orientation text, then a QR code for
 * conteudo) at 1155 px wide and send it to one terminal printer API per method. Each method clears
 * Constantes.imprimindoComandasGeradas on its exception paths.
 */

    /**
     * Rede variant. With null or empty conteudo nothing is built, saved or printed, and the flag
     * is left untouched. In this method only the outer catch clears
     * Constantes.imprimindoComandasGeradas. A normal return from RedeTerminalHelper.imprimirBitmap
     * leaves the flag as it was, and so does an exception swallowed by the inner catch.
     */
    public static void impressaoQrCodeSimplesRede(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                // The orientation text is drawn at 1155 px, the same width the base layout is
                // fixed to further down, so the two line up.
                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                // The header row is still added when there is no logo file, empty in that case, so
                // the orientation text keeps its place under it.
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        // This repeated check gives a different answer from the outer one only if
                        // the file disappears in between. In that case, or on any exception while
                        // loading, the bundled img_marca is used.
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // createFromPath can return null for a file it cannot decode. The logo is then
                    // skipped, but its empty container is still added to the header.
                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        // The cast expects a bitmap-backed drawable. Any other drawable type
                        // throws ClassCastException, which reaches the outer catch and stops the
                        // whole print.
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                // The QR bitmap is requested 900 px wide and is centred in a 1400 px tall
                // container inside the 1155 px base.
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    // If encoding fails the QR block stays empty, but the header and orientation
                    // text are still saved and printed.
                    e.printStackTrace();
                }

                // Fixes the render width at 1155 px. The height follows the content.
                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                // All four methods write to this same path, so each call overwrites the previous
                // image. The file receives PNG data despite its .jpg name.
                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The stream is closed before printing, so the saved file is complete even if the
                // printer call fails.
                out.close();

                try {

                    // Dividing by 3.05 and truncating turns the 1155 px wide render into a 378 px
                    // wide print image (1155 / 3.05 = 378.7).
                    RedeTerminalHelper.imprimirBitmap(Bitmap.createScaledBitmap(bitmap,
                            (int) (bitmap.getWidth() / 3.05),
                            (int) (bitmap.getHeight() / 3.05), true));


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This runs after a print attempt and also after empty input. The outer catch repeats
            // it on failure.
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Cielo variant. It builds the same layout as impressaoQrCodeSimplesRede, but hands the
     * full-size render to PrinterManager without the 3.05 reduction.
     */
    public static void impressaoQrCodeSimplesCielo(String conteudo, String orientacao){

            try {
                String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

                LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
                linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
                linearBaseGlobal.setBackgroundColor(Color.WHITE);

                if(conteudo!=null && !conteudo.isEmpty()) {

                    Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                    //angulo de montagem LOGO
                    LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                    linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                    linearCabecalho.setWeightSum(2);
                    linearCabecalho.setGravity(Gravity.CENTER);
                    //LOGO image
                    Drawable dra = null;
                    if (Constantes.logoCliente.exists()) {
                        LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                        try {
                            if (Constantes.logoCliente.exists())
                                dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            else
                                dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        if (dra != null) {
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                            Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                            imgLogo.setImageBitmap(btLogo);


                            linearLogo.setGravity(Gravity.CENTER);
                            linearLogo.addView(imgLogo);
                        }

                        LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                    }

                    ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                    ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                    imgOrientacao.setImageBitmap(bitmapOrientacao);
                    linearBaseGlobal.addView(imgOrientacao);

                    //QR Code layout
                    LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                    linearQrcode.setOrientation(LinearLayout.VERTICAL);
                    linearQrcode.setBackgroundColor(Color.WHITE);

                    int QRcodeWidth = 900;
                    QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                    try {
                        // Getting QR-Code as Bitmap
                        Bitmap bt = qrgEncoder.encodeAsBitmap();

                        LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                        linearImgQrCode.setGravity(Gravity.CENTER);

                        ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                        imgQrCode.setImageBitmap(bt);

                        linearImgQrCode.addView(imgQrCode);

                        ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                        linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearBaseGlobal.addView(linearQrcode);

                    FileOutputStream out = new FileOutputStream(imagePath);

                    Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    try {
                        PrinterManager printerManager = new PrinterManager(Constantes.getCtxAtual());
                        HashMap<String, Integer> attr = new HashMap<>();
                        // These attribute values are passed to printImage as they are.
                        attr.put("key_attributes_align", 0);
                        attr.put("key_attributes_typeface", 1);
                        attr.put("key_attributes_textsize", 20);

                        // Every listener outcome (success, error, no paper) clears the flag. So
                        // does an exception thrown while setting up the print.
                        printerManager.printImage(bitmap, attr, new PrinterListener() {
                            @Override
                            public void onPrintSuccess() {
                                Log.d("cieloPrint","OK!");
                                Constantes.imprimindoComandasGeradas = false;
                            }
                            @Override
                            public void onError(Throwable throwable) {
                                Log.d("cieloPrint","onError");

                                Constantes.imprimindoComandasGeradas = false;
                            }
                            @Override
                            public void onWithoutPaper() {
                                Log.d("cieloPrint","onWithoutPaper");

                                Constantes.imprimindoComandasGeradas = false;
                            }
                        });
                    }catch (Exception ex){
                        Log.v("erroimpressao", ex.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        ex.printStackTrace();
                    }
                }
                System.gc();
            }catch(Exception ex){
                ex.printStackTrace();
                Constantes.imprimindoComandasGeradas = false;
                System.gc();
            }

    }

    /**
     * Stone variant. It scales the render as the Rede variant does, then cuts it into horizontal
     * slices of at most 595 px. The slices are queued on PosPrintProvider from top to bottom.
     */
    public static void impressaoQrCodeSimplesStone(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                try {

                    int printerProviderWidth;
                    // Example: a 1155 x 2000 render scales to 378 x 655 (2000 / 3.05 = 655.7,
                    // truncated).
                    printerProviderWidth = (int) (bitmap.getWidth() / 3.05);
                    int printerProviderHeight;
                    printerProviderHeight = (int) (bitmap.getHeight() / 3.05);

                    Bitmap img = Bitmap.createScaledBitmap(bitmap, printerProviderWidth, printerProviderHeight, true);

                    // the scaled image is split into slices of at most 595 px height
                    int checkHeight = 595;
                    int height = img.getHeight();
                    // parts is computed before checkHeight is clamped. A 655 px image gives
                    // ceil(655 / 595) = 2 slices; an exact multiple such as 1190 px gives 2 full
                    // slices.
                    int parts = (int) Math.ceil((double) height / checkHeight) ;
                    // An image shorter than 595 px becomes a single slice of its own height. For
                    // example, 300 px gives parts = 1 and one slice covering rows 0 to 299.
                    if (checkHeight > img.getHeight())
                        checkHeight = img.getHeight();
                    ArrayList<Bitmap> bitmaps = new ArrayList<>(parts);

                    for(int i = 0, y = 0; i < parts; i++) {
                        // The last, partial slice starts at y + 1 and runs to the bottom. With 655
                        // px, the first slice covers rows 0 to 594 and the second starts at row
                        // 596 with height 59. When the height is an exact multiple of 595, this
                        // branch is never taken.
                        if(y + checkHeight > img.getHeight()) {
                            bitmaps.add(Bitmap.createBitmap(img, 0, y+1, printerProviderWidth, img.getHeight()-(y+1)));
                            break;
                        }

                        bitmaps.add(Bitmap.createBitmap(img, 0, y, printerProviderWidth, checkHeight));
                        y += checkHeight;
                    }

                    // Slices are added in list order, top of the receipt first.
                    PosPrintProvider printerProvider = new PosPrintProvider(Constantes.getCtxAtual());
                    for(Bitmap bitmP : bitmaps) {
                        printerProvider.addBitmap(bitmP);
                    }

                    // Both callback outcomes clear the flag. The callback is registered before
                    // execute() so it is in place when the job runs.
                    printerProvider.setConnectionCallback(new StoneCallbackInterface() {
                        @Override
                        public void onSuccess() {
                            Constantes.imprimindoComandasGeradas = false;
                        }

                        @Override
                        public void onError() {
                            Constantes.imprimindoComandasGeradas = false;
                        }
                    });

                    printerProvider.execute();

                }catch (Exception ex){
                    // An exception anywhere in slicing or printing clears the flag here, and the
                    // outer catch is not reached.
                    Log.v("erroimpressao", ex.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    ex.printStackTrace();
                }
            }
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Getnet variant. It uses the same 3.05 scaling and 595 px slicing as
     * impressaoQrCodeSimplesStone, and sends the slices to the PosDigital printer.
     */
    public static void impressaoQrCodeSimplesGetnet(String conteudo, String orientacao){

        try {
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearBaseGlobal = new LinearLayout(Constantes.getCtxAtual());
            linearBaseGlobal.setOrientation(LinearLayout.VERTICAL);
            linearBaseGlobal.setBackgroundColor(Color.WHITE);

            if(conteudo!=null && !conteudo.isEmpty()) {

                Bitmap bitmapOrientacao = drawTextCielo(orientacao, 1155, -1, -1);

                //angulo de montagem LOGO
                LinearLayout linearCabecalho = new LinearLayout(Constantes.getCtxAtual());
                linearCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                linearCabecalho.setWeightSum(2);
                linearCabecalho.setGravity(Gravity.CENTER);
                //LOGO image
                Drawable dra = null;
                if (Constantes.logoCliente.exists()) {
                    LinearLayout linearLogo = new LinearLayout(Constantes.getCtxAtual());

                    try {
                        if (Constantes.logoCliente.exists())
                            dra = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        else
                            dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dra = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    if (dra != null) {
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        Bitmap btSrc = (Bitmap) ((BitmapDrawable) dra).getBitmap();//bitmap logo

                        Bitmap btLogo = FuncoesGlobal.scaleBitmap(btSrc, 480, 360);
                        imgLogo.setImageBitmap(btLogo);


                        linearLogo.setGravity(Gravity.CENTER);
                        linearLogo.addView(imgLogo);
                    }

                    LinearLayout.LayoutParams layoutParamsLnLogo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    linearCabecalho.addView(linearLogo, layoutParamsLnLogo);
                }

                ViewGroup.LayoutParams layoutParamsLnCabecalho = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearBaseGlobal.addView(linearCabecalho, layoutParamsLnCabecalho);

                ImageView imgOrientacao = new ImageView(Constantes.getCtxAtual());
                imgOrientacao.setImageBitmap(bitmapOrientacao);
                linearBaseGlobal.addView(imgOrientacao);

                //QR Code layout
                LinearLayout linearQrcode = new LinearLayout(Constantes.getCtxAtual());
                linearQrcode.setOrientation(LinearLayout.VERTICAL);
                linearQrcode.setBackgroundColor(Color.WHITE);

                int QRcodeWidth = 900;
                QRGEncoder qrgEncoder = new QRGEncoder(conteudo, null, "TEXT_TYPE", QRcodeWidth);
                try {
                    // Getting QR-Code as Bitmap
                    Bitmap bt = qrgEncoder.encodeAsBitmap();

                    LinearLayout linearImgQrCode = new LinearLayout(Constantes.getCtxAtual());
                    linearImgQrCode.setGravity(Gravity.CENTER);

                    ImageView imgQrCode = new ImageView(Constantes.getCtxAtual());
                    imgQrCode.setImageBitmap(bt);

                    linearImgQrCode.addView(imgQrCode);

                    ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400);
                    linearQrcode.addView(linearImgQrCode, layoutParamsQr);


                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearBaseGlobal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearBaseGlobal.addView(linearQrcode);

                FileOutputStream out = new FileOutputStream(imagePath);

                Bitmap bitmap = layoutGenerateBitmap(linearBaseGlobal);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                try {

                    int printerProviderWidth;
                    printerProviderWidth = (int) (bitmap.getWidth() / 3.05);
                    int printerProviderHeight;
                    printerProviderHeight = (int) (bitmap.getHeight() / 3.05);

                    Bitmap img = Bitmap.createScaledBitmap(bitmap, printerProviderWidth, printerProviderHeight, true);

                    // the scaled image is split into slices of at most 595 px height
                    int checkHeight = 595;
                    int height = img.getHeight();
                    int parts = (int) Math.ceil((double) height / checkHeight) ;
                    if (checkHeight > img.getHeight())
                        checkHeight = img.getHeight();
                    ArrayList<Bitmap> bitmaps = new ArrayList<>(parts);

                    for(int i = 0, y = 0; i < parts; i++) {
                        if(y + checkHeight > img.getHeight()) {
                            bitmaps.add(Bitmap.createBitmap(img, 0, y+1, printerProviderWidth, img.getHeight()-(y+1)));
                            break;
                        }

                        bitmaps.add(Bitmap.createBitmap(img, 0, y, printerProviderWidth, checkHeight));
                        y += checkHeight;
                    }

                    //GETNET
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);


                    for(Bitmap bitmP : bitmaps) {
                        PosDigital.getInstance().getPrinter().addImageBitmap(1,bitmP);
                    }

                    // Both onSuccess and onError clear the flag. The errorCode value is not logged
                    // or kept.
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "successo");
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "erro imprimir");


                        }
                    });

                }catch (Exception ex){
                    // Any exception in this block, including one from PosDigital.getInstance(),
                    // clears the flag here, and the outer catch is skipped.
                    Log.v("erroimpressao", ex.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    ex.printStackTrace();

                }
            }
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /*
 * Printing helpers that build a receipt layout with a logo, a text block and a QR code,
 * then send it to a printer.
 */

    public static void impressaoQrCodeSimplesTecToy(String qrCodeDataTecToy, String cupomFiscalTecToyForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips all rendering and printing.
            if (qrCodeDataTecToy != null && !qrCodeDataTecToy.isEmpty()) {
                // Pixel width of the text bitmap. The outer layout is fixed to this same width
                // further down, so text and layout line up.
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalTecToyForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                // Without a client logo file, the logo row is still added but holds no view.
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // Drawable.createFromPath returns null when the file can't be decoded, and
                    // then the logo cell is added with no image. The cast to BitmapDrawable throws
                    // if the file yields another drawable type. The outer catch then drops the
                    // whole print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                FileOutputStream fileOutputStream = null;
                // The QR bitmap is requested at 900 px and centred in a 1400 px high cell, which
                // leaves white margin above and below it. After the 3.05 reduction the code is
                // about 295 px wide.
                QRGEncoder qr = new QRGEncoder(qrCodeDataTecToy, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // Set after all rows are built. It fixes the outer layout width at 1155 px, the
                // same width used for the text bitmap.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                // The full-size render is written here as PNG bytes whatever the file extension.
                // Each call overwrites the same file.
                FileOutputStream imagemOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, imagemOutputStream);
                imagemOutputStream.close();
                try {
                    // The rendered layout is shrunk by 3.05 before printing. With the 1155 px
                    // width set below, 1155 / 3.05 = 378.7, which the int cast truncates to 378
                    // px. Each 1400 px QR cell ends up about 459 px high.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    // Filtering is on, so the reduced image is smoothed instead of sampled pixel
                    // by pixel.
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);

                    // The name is the current time in milliseconds, so two receipts made in the
                    // same millisecond share one file.
                    String fileName = Long.toString(Calendar.getInstance().getTimeInMillis());
                    String caminhoCupom = Constantes.getPathImagemCliente() + "/cupom_imp_" + fileName + ".png";
                    File arquivoCupom = new File(caminhoCupom);
                    try {
                        // A failure here is ignored. Opening the stream below creates the file
                        // anyway when its folder exists.
                        arquivoCupom.createNewFile();
                    } catch (IOException e) {
                    }

                    try {
                        fileOutputStream = new FileOutputStream(arquivoCupom);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // write the compressed bitmap at the destination specified by file.
                    bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                    try {
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Prints from the timestamped file, not from the full-size image in the
                        // Download folder, so the printer gets the copy reduced by 3.05.
                        boolean statusImpressao = Constantes.imprimirImagemTecToy(caminhoCupom, true);
                        System.out.println("status_imp:"+statusImpressao);

                        // Three line feeds follow the image to advance the paper past it.
                        Constantes.imprimirTecToy("\n\n\n");
                        AtivaDialogHandler(5,"","",0,0);

                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                } catch (Exception e) {
                    Log.v("erroimpressao", e.toString());
                    e.printStackTrace();
                }
            }

            // This path clears imprimindoComandasGeradas on success, after a printing failure, and
            // also when there is no QR data.
            Constantes.imprimindoComandasGeradas=false;
            // Only a request to the runtime. The layout bitmaps become unreachable once the method
            // returns.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeSimplesJusta(String qrCodeDataJusta, String cupomFiscalJustaForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips rendering and printing entirely.
            if (qrCodeDataJusta != null && !qrCodeDataJusta.isEmpty()){
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalJustaForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // A null drawable leaves the logo cell empty. A non-bitmap drawable makes the
                    // cast throw, and the outer catch then drops the print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                QRGEncoder qr = new QRGEncoder(qrCodeDataJusta, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                // The full-size render overwrites the same Download file on every call. It holds
                // PNG bytes whatever the extension.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // Prints straight from the in-memory bitmap. The Download file is written but
                    // not read back here.
                    JustaTerminalHelper.imprimirBitmap(bitmapResized);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the TecToy variant, the success path leaves imprimindoComandasGeradas as it
            // is. Only the catch below clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeMultiplosJusta(String qrCodeDataJusta, String cupomFiscalJustaForImpressao, int quantidadeProdutosCortesia) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips every copy and the five-second wait.
            if (qrCodeDataJusta != null && !qrCodeDataJusta.isEmpty()){
                // Each pass appends one full copy of logo, text and QR code to the same vertical
                // layout, so all copies become one tall image sent by a single print call. With a
                // count of zero or less, the loop adds no views, yet the empty layout is still
                // rendered and sent.
                for(int c=0;c<quantidadeProdutosCortesia;c++) {
                    int widthCupom = 1155;
                    Bitmap textoCupom = drawTextCielo(cupomFiscalJustaForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                    LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLogoLinearLayout.setWeightSum(2);
                    imgLogoLinearLayout.setGravity(Gravity.CENTER);
                    if (Constantes.logoCliente.exists()) {
                        final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());

                        //Cria o Drawable
                        Drawable drawable;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                            e.printStackTrace();
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        // A null drawable leaves the logo cell empty. A non-bitmap drawable makes
                        // the cast throw and ends the whole batch in the outer catch.
                        if (drawable != null) {
                            //Cria um ImageView
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            //Seta o Drawable na Imageview
                            imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                            imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                            imgLogoLinearLayouts.addView(imgLogo);
                        }

                        imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                    textViewLeftAux.setImageBitmap(textoCupom);
                    linearLayout.addView(textViewLeftAux);

                    final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                    imgLogoLinear.setBackgroundColor(Color.WHITE);

                    QRGEncoder qr = new QRGEncoder(qrCodeDataJusta, null, QRGContents.Type.TEXT, 900);
                    try {
                        Bitmap bitmap = qr.encodeAsBitmap();

                        final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                        imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                        ImageView view = new ImageView(Constantes.getCtxAtual());
                        view.setImageBitmap(bitmap);
                        imgLogoLinearLayout1.addView(view);

                        imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Re-applied on every pass with the same width, so the result matches setting
                    // it once.
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imgLogoLinear);
                }

                // Written once after the loop, so the file holds every copy stacked in one image.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    // The width shrinks to 1155 / 3.05 = 378 px. The height grows with the number
                    // of copies, since each copy adds its own logo, text and 1400 px QR cell.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // A loading message is shown while the combined image of all copies is
                    // printed.
                    JustaTerminalHelper.imprimirBitmapComLoading(bitmapResized, "Imprimindo cupom presente...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Tempo para imprimir o cupom de Cortesia Justa
                try {

                    // Blocks the calling thread for five seconds after the print call. It runs
                    // only when there was QR data, and it runs even if printing threw.
                    Thread.sleep(5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeSimplesMercadoPago(String qrCodeDataMercadoPago, String cupomFiscalMercadoPagoForImpressao) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips rendering and printing entirely.
            if (qrCodeDataMercadoPago != null && !qrCodeDataMercadoPago.isEmpty()){
                int widthCupom = 1155;
                Bitmap textoCupom = drawTextCielo(cupomFiscalMercadoPagoForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                imgLogoLinearLayout.setWeightSum(2);
                imgLogoLinearLayout.setGravity(Gravity.CENTER);
                if (Constantes.logoCliente.exists()) {
                    final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                    //Cria o Drawable
                    Drawable drawable;
                    try {
                        if (Constantes.logoCliente.exists()) {
                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                        } else {
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                    } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                        e.printStackTrace();
                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                    // A null drawable leaves the logo cell empty. A non-bitmap drawable makes the
                    // cast throw, and the outer catch then drops the print.
                    if (drawable != null) {
                        //Cria um ImageView
                        ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                        //Seta o Drawable na Imageview
                        imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                        imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                        imgLogoLinearLayouts.addView(imgLogo);
                    }

                    imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }

                linearLayout.addView(imgLogoLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                textViewLeftAux.setImageBitmap(textoCupom);
                linearLayout.addView(textViewLeftAux);

                final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                imgLogoLinear.setBackgroundColor(Color.WHITE);

                QRGEncoder qr = new QRGEncoder(qrCodeDataMercadoPago, null, QRGContents.Type.TEXT, 900);
                try {
                    Bitmap bitmap = qr.encodeAsBitmap();

                    final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                    ImageView view = new ImageView(Constantes.getCtxAtual());
                    view.setImageBitmap(bitmap);
                    imgLogoLinearLayout1.addView(view);

                    imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(imgLogoLinear);

                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // Prints straight from the in-memory bitmap. The Download file is written but
                    // not read back here.
                    MercadoPagoTerminalHelper.imprimirBitmap(bitmapResized);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    public static void impressaoQrCodeMultiplosMercadoPago(String qrCodeDataMercadoPago, String cupomFiscalMercadoPagoForImpressao, int quantidadeProdutosCortesia) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout linearLayout = new LinearLayout(Constantes.getCtxAtual());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);

            // Null or empty QR data skips every copy and the five-second wait.
            if (qrCodeDataMercadoPago != null && !qrCodeDataMercadoPago.isEmpty()){
                // Each pass appends one full copy of logo, text and QR code to the same layout, so
                // all copies print as one image. A count of zero or less adds nothing, but the
                // empty layout is still rendered and sent.
                for(int c=0;c<quantidadeProdutosCortesia;c++) {
                    int widthCupom = 1155;
                    Bitmap textoCupom = drawTextCielo(cupomFiscalMercadoPagoForImpressao, widthCupom, Color.WHITE, Color.WHITE);

                    LinearLayout imgLogoLinearLayout = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLogoLinearLayout.setWeightSum(2);
                    imgLogoLinearLayout.setGravity(Gravity.CENTER);
                    if (Constantes.logoCliente.exists()) {
                        final LinearLayout imgLogoLinearLayouts = new LinearLayout(Constantes.getCtxAtual());
                        //Cria o Drawable
                        Drawable drawable;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) { // Verifica Exception se a imagem não existir, utiliza a padrão
                            e.printStackTrace();
                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }

                        // A null drawable leaves the logo cell empty. A non-bitmap drawable makes
                        // the cast throw and ends the whole batch in the outer catch.
                        if (drawable != null) {
                            //Cria um ImageView
                            ImageView imgLogo = new ImageView(Constantes.getCtxAtual());
                            //Seta o Drawable na Imageview
                            imgLogo.setImageBitmap(scaleBitmap(((BitmapDrawable) drawable).getBitmap(), 480, 360));
                            imgLogoLinearLayouts.setGravity(Gravity.CENTER);
                            imgLogoLinearLayouts.addView(imgLogo);
                        }

                        imgLogoLinearLayout.addView(imgLogoLinearLayouts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    linearLayout.addView(imgLogoLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView textViewLeftAux = new ImageView(Constantes.getCtxAtual());
                    textViewLeftAux.setImageBitmap(textoCupom);
                    linearLayout.addView(textViewLeftAux);

                    final LinearLayout imgLogoLinear = new LinearLayout(Constantes.getCtxAtual());
                    imgLogoLinear.setOrientation(LinearLayout.VERTICAL);
                    imgLogoLinear.setBackgroundColor(Color.WHITE);

                    QRGEncoder qr = new QRGEncoder(qrCodeDataMercadoPago, null, QRGContents.Type.TEXT, 900);
                    try {
                        Bitmap bitmap = qr.encodeAsBitmap();

                        final LinearLayout imgLogoLinearLayout1 = new LinearLayout(Constantes.getCtxAtual());
                        imgLogoLinearLayout1.setGravity(Gravity.CENTER);
                        ImageView view = new ImageView(Constantes.getCtxAtual());
                        view.setImageBitmap(bitmap);
                        imgLogoLinearLayout1.addView(view);

                        imgLogoLinear.addView(imgLogoLinearLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(widthCupom, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(imgLogoLinear);
                }

                // Written once after the loop, so the file holds every copy stacked in one image.
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                Bitmap bitmapImage = layoutGenerateBitmap(linearLayout);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                try {
                    // The width shrinks to 1155 / 3.05 = 378 px. The height grows with each copy
                    // stacked in the loop.
                    int reqWidth = (int) (bitmapImage.getWidth() / 3.05);
                    int reqHeight = (int) (bitmapImage.getHeight() / 3.05);

                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapImage, reqWidth, reqHeight, true);
                    // A loading message is shown while the combined image of all copies is
                    // printed.
                    MercadoPagoTerminalHelper.imprimirBitmapComLoading(bitmapResized, "Imprimindo cupom presente...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Tempo para imprimir o cupom de cortesia
                try {

                    // Blocks the calling thread for five seconds after the print call, only when
                    // there was QR data, and even if printing failed.
                    Thread.sleep(5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success path leaves imprimindoComandasGeradas untouched. Only the catch below
            // clears it.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas=false;
            System.gc();
        }
    }

    /*
 * Static helpers that print one or more receipt copies made of a logo, a text image and a QR code,
 * one method per terminal family.
 */


    /**
     * Builds the receipt as views, renders it to one bitmap, saves it to file_path, shrinks it and
     * prints it through RedeTerminalHelper. A null or empty QR string skips everything except the
     * gc hint.
     */
    public static void impressaoQrCodeMultiplosRede(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                // Each pass appends one complete copy (logo row, text image, QR code) to
                // layoutPrincipal. All copies therefore end up stacked in a single image that is
                // printed once. With a count of 0 or less, an empty layout is still rendered,
                // saved and printed.
                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    // weightSum 2 is paired with the single child's weight 1 at 93; changing one
                    // without the other changes how much of the row the logo block takes.
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    // Without a logo file the row is still added, just empty. The inner exists()
                    // check repeats this one, so its else branch runs only if the file vanishes in
                    // between.
                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        // Drawable.createFromPath returns null rather than throwing when the file
                        // cannot be decoded. In that case the row gets no logo, and img_marca is
                        // used only when an exception is raised.
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            // This cast is outside the inner try. A logo that does not decode to a
                            // BitmapDrawable throws ClassCastException into the outer catch, which
                            // abandons the whole print.
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    // Every copy encodes the same string at 900 px. The 1400-high container at 122
                    // leaves vertical room around it.
                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    // This width of 1155 matches the width given to drawTextCielo, so the text
                    // image spans the receipt. Setting it on every pass has the same effect as
                    // setting it once.
                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                // The file holds PNG data despite its .jpg name. All three methods write the same
                // fixed path, so overlapping calls overwrite each other's image.
                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    // Shrinks the render by 3.05 on both axes. For example, a width of 1155 gives
                    // (int) 378.68 = 378, and a height of 2600 gives 852.
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);

                    RedeTerminalHelper.imprimirBitmapComLoading(bitmap2, "Imprimindo cupom presente...");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Blocks the calling thread for 5 s after handing off the print, so calls made
                    // in a row start at least 5 s apart. Calling this from the UI thread would
                    // freeze it for that time.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            // In this method the flag is cleared only on an exception, so a normal run leaves it
            // unchanged.
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }


    /**
     * Builds the same layout as the Rede method, but prints by file path through PlugPag. A
     * progress dialog is shown on the UI thread meanwhile.
     */
    public static void impressaoQrCodeMultiplosPagseguro(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);


                    // A new PlugPag and PrinterUseCase are created on each call.
                    PlugPag plugPag = new PlugPag(Constantes.getCtxAtual()); // Initializing the PlugPag class.
                    PrinterUseCase printerUseCase = new PrinterUseCase(plugPag);


                    // The current context must be an Activity. Otherwise the ClassCastException is
                    // caught just below and nothing is printed.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        try {

                            CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                            // The observable is replaced on each print, and the new dialog is
                            // registered as its only observer.
                            Constantes.observableCustomProgress = new ObservableCustomProgress();
                            Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");

                            // fecha o progresso depois de 5 segundos
                            new Thread(
                                    () -> {
                                        try{
                                            Thread.sleep(5000);
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                CustomProgressDialog.stopProgress();
                                            });

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                    }).start();


                            // printFile reads the PNG saved at file_path, which is the full-size
                            // render and not the scaled bitmap2. Work runs on the io scheduler,
                            // and everything after observeOn runs on the main thread.
                            printerUseCase.printFile(file_path)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .doOnSubscribe(disposable -> {
                                        showLoadingPagseguro(Constantes.getCtxAtual(), true, "subscribe");
                                        System.gc();
                                    })
                                    .doOnComplete(() -> {
                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                            CustomProgressDialog.stopProgress();
                                        });
                                        showLoadingPagseguro(Constantes.getCtxAtual(), false, "complete");
                                        System.gc();
                                    })
                                    .subscribe(
                                            plugPagPrintResult -> {
                                                System.gc();
                                            }, throwable -> {
                                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                                    CustomProgressDialog.stopProgress();
                                                });
                                                showErrorPrintPagseguro(throwable.getMessage());
                                                showLoadingPagseguro(Constantes.getCtxAtual(), false, "throwable");
                                                System.gc();
                                            }
                                    );

                        } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                            e.printStackTrace();
                        }
                    });

                    try {
                        // The UI-thread block above runs on its own, so this sleep only delays the
                        // caller and does not wait for the print to finish.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            // As in the Rede method, the flag is cleared only on an exception.
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }


    /**
     * Builds the same layout as the Rede method, then cuts the scaled image into strips of up to
     * 595 rows and queues them on the PosDigital printer.
     */
    public static void impressaoQrCodeMultiplosGetnet(String strQrCodeIImpressao, String textoImpQrCodeCliente, int qtdeImpQrCodeCliente){
        try{

            /*
             * quando é maior que 1, ele imprime mais de uma via no cupom
             * dos clientes
             */

            String file_path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            LinearLayout layoutPrincipal = new LinearLayout(Constantes.getCtxAtual());
            layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layoutPrincipal.setBackgroundColor(Color.WHITE);

            if (strQrCodeIImpressao!=null && !strQrCodeIImpressao.isEmpty()) {

                for (int j=0; j < qtdeImpQrCodeCliente; j++){

                    //criando o texto do pdv em imagem bitmap
                    Bitmap textoImgPDV = drawTextCielo(textoImpQrCodeCliente, 1155, -1, -1);

                    //adicionando imagem da marca
                    LinearLayout linearVazio = new LinearLayout(Constantes.getCtxAtual());
                    linearVazio.setOrientation(LinearLayout.HORIZONTAL);
                    linearVazio.setWeightSum(2);
                    linearVazio.setGravity(Gravity.CENTER);

                    LinearLayout linearLayoutImgMarca;

                    if(Constantes.logoCliente.exists()) {

                        linearLayoutImgMarca = new LinearLayout(Constantes.getCtxAtual());

                        Drawable imgMarca = null;
                        try {
                            //logo do cliente pdv
                            if (Constantes.logoCliente.exists()) {
                                imgMarca = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgMarca = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (imgMarca != null) {
                            ImageView ivLogoPrintQrCode = new ImageView(Constantes.getCtxAtual());
                            ivLogoPrintQrCode.setImageBitmap(FuncoesGlobal.scaleBitmap(((BitmapDrawable) imgMarca).getBitmap(), 480, 360));

                            linearLayoutImgMarca.setGravity(Gravity.CENTER);
                            linearLayoutImgMarca.addView(ivLogoPrintQrCode);
                        }

                        linearVazio.addView(linearLayoutImgMarca, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                    }
                    layoutPrincipal.addView(linearVazio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    //add imagem criada do texto
                    ImageView ivTextoCupPDV = new ImageView(Constantes.getCtxAtual());
                    ivTextoCupPDV.setImageBitmap(textoImgPDV);
                    layoutPrincipal.addView(ivTextoCupPDV);


                    //add imagem qrcode
                    LinearLayout qrCodeLayout = new LinearLayout(Constantes.getCtxAtual());
                    qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
                    qrCodeLayout.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrgEncoder = new QRGEncoder(strQrCodeIImpressao, null, "TEXT_TYPE", 900);
                    try {
                        // getting our qrcode in the form of bitmap.
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();

                        LinearLayout centerLayout = new LinearLayout(Constantes.getCtxAtual());
                        centerLayout.setGravity(Gravity.CENTER);

                        ImageView ivImpQrCode = new ImageView(Constantes.getCtxAtual());
                        ivImpQrCode.setImageBitmap(bitmap);
                        centerLayout.addView(ivImpQrCode);

                        qrCodeLayout.addView(centerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1400));


                    } catch (WriterException e) {
                        e.printStackTrace();
                    }


                    layoutPrincipal.setLayoutParams(new LinearLayout.LayoutParams(1155, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutPrincipal.addView(qrCodeLayout);
                }


                FileOutputStream out = new FileOutputStream(file_path);

                Bitmap bitmap_c = layoutGenerateBitmap(layoutPrincipal);

                //salva imagem
                bitmap_c.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();


                //imprimindo:
                try {
                    Bitmap bitmap2 = bitmap_c;

                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, (int) ((double) bitmap2.getWidth() / 3.05), (int) ((double) bitmap2.getHeight() / 3.05), true);

                    // PARTE DA IMPRESSÃO
                    ArrayList<Bitmap> arrayList = new ArrayList<>();


                    //cortando a imagem em pedaços de até 595 de altura
                    int quantidaimg = (int) Math.ceil((double) ((double) bitmap2.getHeight()) / (double)595);
                    int limit_inicio = 0;
                    int limit_final = 595;
                    // Capping limit_final at the image height lets an image of 595 rows or fewer
                    // go out as one whole slice instead of reading past the bottom.
                    limit_final = limit_final > bitmap2.getHeight() ? bitmap2.getHeight() : limit_final;

                    for (int g = 0; g < quantidaimg; g++){

                        // Worked example with a height of 1000: quantidaimg = ceil(1000/595) = 2.
                        // Pass 0 slices y 0 to 595 and moves limit_inicio to 595. Pass 1 computes
                        // 595+595 = 1190 > 1000, so the last slice starts at y=596 with height
                        // 1000-596 = 404. When the height is an exact multiple such as 1190, every
                        // slice is a full 595 rows and the break branch is never taken.
                        int final_imagem_corte = limit_inicio + limit_final;
                        if(final_imagem_corte > bitmap2.getHeight()){
                            // último pedaço: o restante da imagem
                            Bitmap imgCortada = Bitmap.createBitmap(bitmap2, 0, 1 + limit_inicio, (bitmap2.getWidth()), (int) (bitmap2.getHeight() - (limit_inicio + 1)));

                            arrayList.add(imgCortada);
                            break;
                        }
                        Bitmap imgCortada = Bitmap.createBitmap(bitmap2, 0, limit_inicio, (bitmap2.getWidth()), (int) (limit_final));

                        arrayList.add(imgCortada);


                        limit_inicio = limit_inicio + limit_final;

                    }

                    // The printer is set up before any strip is queued. print at 537 sends
                    // everything queued since then.
                    PosDigital.getInstance().getPrinter().init();
                    PosDigital.getInstance().getPrinter().setGray(5);
                    PosDigital.getInstance().getPrinter().defineFontFormat(1);

                    // Strips are queued top to bottom, so paper order follows slice order.
                    for(Bitmap bitmap1 : arrayList){

                        PosDigital.getInstance().getPrinter().addImageBitmap(1, bitmap1);

                    }

                    // The dialog is started on the UI thread while this thread goes on to call
                    // print.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                        Constantes.observableCustomProgress = new ObservableCustomProgress();
                        Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                        CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                    });

                    // print returns before the job ends. The outcome arrives through these Stub
                    // callbacks, which come in on a binder thread, so the dialog is closed through
                    // runOnUiThread. This is the only path that clears imprimindoComandasGeradas
                    // on both success and error.
                    PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            //Em caso de sucesso.
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "successo");
                            Activity activity = (Activity) Constantes.getCtxAtual();
                            activity.runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                        }

                        @Override
                        public void onError(int error) throws RemoteException {
                            //Em caso de erro é retornado o código do erro.
                            Constantes.imprimindoComandasGeradas = false;
                            Log.v("testeimpressao", "erro imprimir");

                            Activity activity = (Activity) Constantes.getCtxAtual();
                            activity.runOnUiThread(() -> {
                                CustomProgressDialog.stopProgress();
                            });
                        }
                    });


                } catch (Exception e) {
                    // stopProgress may be reached here before the dialog was ever started.
                    Activity activity = (Activity) Constantes.getCtxAtual();
                    activity.runOnUiThread(() -> {
                        CustomProgressDialog.stopProgress();
                    });
                    Log.v("erroimpressao", e.toString());
                    Constantes.imprimindoComandasGeradas = false;
                    e.printStackTrace();
                }

                try {
                    // Same 5 s hold as in the other methods. The print has usually not reported
                    // back yet.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            System.gc();

        }catch (Exception e){

            e.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;

            System.gc();
        }

    }

    /*
 * Static helpers that render a receipt layout holding a logo header, the establishment text and a
 * QR code into one bitmap, then send it to a terminal printer through PosPrintProvider,
 * PrinterManager or SmartPosHelper's PrinterService. Each method needs Constantes.getCtxAtual() to
 * be an Activity, because progress dialogs are posted through runOnUiThread on it.
 */

    /**
     * Builds qtd stacked copies of the receipt in a single layout and prints the result once
     * through PosPrintProvider, in strips. Nothing is built or printed when usaQr is null or
     * empty. Constantes.imprimindoComandasGeradas is cleared only by the provider callbacks or by
     * a caught exception.
     */
    public static void impressaoQrCodeMultiplosStone(final String usaQr, final String dadosEstabelecimento, int qtd) {
        try {
            String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
            // lPay is created once, outside the copy loop, so every iteration appends to the same
            // parent, and the copies end up in one tall bitmap.
            LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
            lPay.setOrientation(LinearLayout.VERTICAL);
            lPay.setBackgroundColor(Color.WHITE);

            if (usaQr != null) {
                if (!usaQr.isEmpty()) {
                    for (int i = 0; i < qtd; i++) {
                        int width = 1155;
                        // pages is always 1 here, so the QR slot below is a fixed 1400 px high.
                        int pages = 1;

                        Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                        LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                        layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                        layCabecalho.setWeightSum(2);
                        layCabecalho.setGravity(Gravity.CENTER);
                        // The header row gets a logo only when the client logo file exists.
                        // Otherwise the row stays empty but is still added.
                        if(Constantes.logoCliente.exists()) {
                            LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                Drawable drawable;
                                try {
                                    // The outer check already passed, so the else branch is
                                    // reached only if the file disappears between the two checks.
                                    // A failure in createFromPath falls back to the bundled
                                    // img_marca drawable.
                                    if(Constantes.logoCliente.exists()){
                                        drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                    } else {
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                }
                                // createFromPath can return null for an unreadable file, and then
                                // the logo is skipped. The cast below expects a BitmapDrawable.
                                if (drawable != null) {

                                    ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                    Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                    imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                    imageMarca.setImageBitmap(imgMarca);

                                    lMarca.setGravity(Gravity.CENTER);
                                    lMarca.addView(imageMarca);
                                }
                            layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,1));
                        }
                        lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        ImageView imageView = new ImageView(Constantes.getCtxAtual());
                        imageView.setImageBitmap(drawText);
                        lPay.addView(imageView);

                        LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                        lPix.setOrientation(LinearLayout.VERTICAL);
                        lPix.setBackgroundColor(Color.WHITE);

                        int sizeQr = 900;

                        // A 900 px QR is centred in a 1400 px tall slot. If encoding throws
                        // WriterException, this copy keeps its header and text but has no QR.
                        QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                        try {
                            Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                            LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                            layImg2.setGravity(Gravity.CENTER);
                            ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                            imageQr.setImageBitmap(qrBits2);
                            layImg2.addView(imageQr);
                            lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        // Reapplied on every iteration with the same 1155 px width, so repeating
                        // it is harmless.
                        lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        lPay.addView(lPix);
                    }
                    // The whole layout is rendered and saved to this fixed path on each call,
                    // overwriting the previous image. The bytes are PNG, whatever the extension
                    // says. Printing uses the in-memory bitmap, not this file.
                    FileOutputStream fImg = new FileOutputStream(imgFileName);
                    Bitmap bitmap = layoutGenerateBitmap(lPay);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                    fImg.close();

                    try {
                        // Shrinks by 3.05 in both directions. For example, a 1155 px wide render
                        // becomes (int)378.68 = 378 px. The same int casts are reused below, so
                        // slice widths match scaledBits exactly.
                        double scaledWidth = bitmap.getWidth() / 3.05;
                        double scaledHeight = bitmap.getHeight() / 3.05;
                        Bitmap scaledBits = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);

                        // Split the scaled image into strips of at most 595 px height
                        int parts = (int) Math.ceil(scaledBits.getHeight() / (double) 595);
                        // An image shorter than 595 px yields a single strip of its full height.
                        int partHeight = (595 > scaledBits.getHeight()) ? scaledBits.getHeight() : 595;

                        ArrayList<Bitmap> slices = new ArrayList<>(parts);

                        int y0 = 0;
                        // Example: a scaled height of 1300 gives parts = 3. The strips cover rows
                        // 0–594 and 595–1189. For the third, 1190 + 595 > 1300, so y0 becomes 1191
                        // and the strip is 109 px high. When the height is an exact multiple of
                        // 595, every strip is full and the else branch never runs.
                        for (int i = 0; i < parts; i++) {
                            if ((y0 + partHeight) <= scaledBits.getHeight()) {
                                slices.add(Bitmap.createBitmap(scaledBits, 0, y0, (int) scaledWidth, partHeight));
                                y0 += partHeight;
                            } else {
                                y0 += 1;
                                slices.add(Bitmap.createBitmap(scaledBits, 0, y0, (int) scaledWidth, (scaledBits.getHeight() - y0)));
                                break;
                            }

                        }

                        // Strips are queued in top-to-bottom order, and that order is the print
                        // order.
                        final PosPrintProvider printProvider = new PosPrintProvider(Constantes.getCtxAtual());

                        for (Bitmap slice : slices) {
                            printProvider.addBitmap(slice);
                        }

                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> {
                                    // Each print replaces Constantes.observableCustomProgress with
                                    // a fresh observable bound to a new dialog. Any earlier
                                    // observer is therefore no longer notified.
                                    CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                    Constantes.observableCustomProgress = new ObservableCustomProgress();
                                    Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                    CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                }
                        );

                        // Both outcomes clear the printing flag and close the progress dialog, so
                        // a new print can start either way.
                        printProvider.setConnectionCallback(new StoneCallbackInterface() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    Constantes.imprimindoComandasGeradas = false;
                                                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                                                () -> CustomProgressDialog.stopProgress()
                                                                        );
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    Constantes.imprimindoComandasGeradas = false;
                                                                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                                                () -> CustomProgressDialog.stopProgress()
                                                                        );
                                                                }
                                                            }

                        );

                        // If anything in this block throws, the catch below closes the dialog and
                        // clears the flag, just as the callbacks do.
                        printProvider.execute();

                    } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> CustomProgressDialog.stopProgress()
                            );
                        Log.v("erroimpressao", e.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                    }
                    try {
                        // Blocks the calling thread for about five seconds after the print is
                        // handed off. Callers should not be on the main thread.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A hint to reclaim the large layout and bitmaps built above. It runs whether or not
            // anything was printed.
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /**
     * Same layout and qtd handling as the PosPrintProvider variant, but the full unscaled bitmap
     * is sent in one PrinterManager.printImage call, with no slicing.
     */
    public static void impressaoQrCodeMultiplosCielo(String usaQr, String dadosEstabelecimento, int qtd) {
        try {

            String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
            LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
            lPay.setOrientation(LinearLayout.VERTICAL);
            lPay.setBackgroundColor(Color.WHITE);

            if (usaQr != null) {
                if (!usaQr.isEmpty()) {
                    for (int i = 0; i < qtd; i++) {
                        int width = 1155;
                        int pages = 1;

                        Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                        LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                        layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                        layCabecalho.setWeightSum(2);
                        layCabecalho.setGravity(Gravity.CENTER);
                        if(Constantes.logoCliente.exists()) {
                            LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                Drawable drawable;
                                try {
                                    if(Constantes.logoCliente.exists()){
                                        drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                    } else {
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                }
                                if (drawable != null) {

                                    ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                    Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                    imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                    imageMarca.setImageBitmap(imgMarca);

                                    lMarca.setGravity(Gravity.CENTER);
                                    lMarca.addView(imageMarca);
                                }
                            layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,1));
                        }
                        lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        ImageView imageView = new ImageView(Constantes.getCtxAtual());
                        imageView.setImageBitmap(drawText);
                        lPay.addView(imageView);

                        LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                        lPix.setOrientation(LinearLayout.VERTICAL);
                        lPix.setBackgroundColor(Color.WHITE);

                        int sizeQr = 900;

                        QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                        try {
                            Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                            LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                            layImg2.setGravity(Gravity.CENTER);
                            ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                            imageQr.setImageBitmap(qrBits2);
                            layImg2.addView(imageQr);
                            lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        lPay.addView(lPix);
                    }
                    // The saved file is overwritten each call and holds PNG data. printImage
                    // receives the in-memory bitmap.
                    FileOutputStream fImg = new FileOutputStream(imgFileName);
                    Bitmap bitmap = layoutGenerateBitmap(lPay);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                    fImg.close();

                    try {
                        PrinterManager printerManager = new PrinterManager(Constantes.getCtxAtual());
                        Map<String, Integer> attributes = new HashMap<String, Integer>();
                        // These attribute keys and values are passed to PrinterManager unchanged.
                        // The bitmap itself is not resized before printing.
                        attributes.put("key_attributes_align", 0);
                        attributes.put("key_attributes_typeface", 1);
                        attributes.put("key_attributes_textsize", 20);
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> {
                                    CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                    Constantes.observableCustomProgress = new ObservableCustomProgress();
                                    Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                    CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                }
                        );
                        // All three listener outcomes (success, error, out of paper) clear the
                        // printing flag and close the dialog. Out of paper is handled like any
                        // other end of printing.
                        printerManager.printImage(bitmap, attributes, new PrinterListener() {
                            @Override
                            public void onPrintSuccess() {
                                Log.d("cieloPrint", "OK!");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.d("cieloPrint", "onError");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }

                            @Override
                            public void onWithoutPaper() {
                                Log.d("cieloPrint", "onWithoutPaper");
                                Constantes.imprimindoComandasGeradas = false;
                                ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                        () -> CustomProgressDialog.stopProgress()
                                );
                            }
                        });
                    } catch (Exception e) {
                        Log.v("erroimpressao", e.toString());
                        Constantes.imprimindoComandasGeradas = false;
                        e.printStackTrace();
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                () -> CustomProgressDialog.stopProgress()
                        );
                    }
                    try {
                        // Blocks the calling thread for about five seconds regardless of the print
                        // result.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /**
     * Prints the same qtd-copy layout through SmartPosHelper's PrinterService as one scaled image,
     * without slicing. Unlike the other variants, neither print callback clears
     * Constantes.imprimindoComandasGeradas. Here it is cleared only when an exception reaches the
     * outer handlers.
     */
    public static void impressaoQrCodeMultiplosCaixa(String usaQr, String dadosEstabelecimento, int qtd) {
        try {
            try {
                // Reinitialises the helper when it has no instance or is disconnected, then waits
                // a second. A failure here is only logged. If getInstance() is still null,
                // getPrinter() throws below and the flag is cleared by the catch.
                if (SmartPosHelper.getInstance() == null || (SmartPosHelper.getInstance() != null && !SmartPosHelper.getInstance().getConnectivity().isConnected())) {
                    SmartPosHelper.init(Constantes.getCtxAtual().getApplicationContext(), AppStatus.ACTIVE);
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                final PrinterService printerService = SmartPosHelper
                        .getInstance().getPrinter();

                // An already connected printer is closed and reopened, with one-second pauses, so
                // each call starts a new printer session. This happens before usaQr is checked, so
                // an empty usaQr still leaves the printer open.
                if (printerService.isConnected()) {
                    printerService.close();
                    Thread.sleep(1000);
                }
                printerService.open();
                Thread.sleep(1000);

                String imgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";
                LinearLayout lPay = new LinearLayout(Constantes.getCtxAtual());
                lPay.setOrientation(LinearLayout.VERTICAL);
                lPay.setBackgroundColor(Color.WHITE);

                if (usaQr != null) {
                    if (!usaQr.isEmpty()) {
                        for (int i = 0; i < qtd; i++) {
                            int width = 1155;
                            int pages = 1;

                            Bitmap drawText =  drawTextCielo(dadosEstabelecimento, width, Color.WHITE, Color.WHITE);
                            LinearLayout layCabecalho = new LinearLayout(Constantes.getCtxAtual());
                            layCabecalho.setOrientation(LinearLayout.HORIZONTAL);
                            layCabecalho.setWeightSum(2);
                            layCabecalho.setGravity(Gravity.CENTER);
                            // Logo handling matches the other variants: the image is loaded only
                            // when the file exists, and img_marca is used if loading throws.
                            if(Constantes.logoCliente.exists()) {
                                LinearLayout lMarca = new LinearLayout(Constantes.getCtxAtual());
                                    Drawable drawable;
                                    try {
                                        if(Constantes.logoCliente.exists()){
                                            drawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                                        } else {
                                            drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        drawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                                    }
                                    if (drawable != null) {

                                        ImageView imageMarca = new ImageView(Constantes.getCtxAtual());

                                        Bitmap imgMarca = ((BitmapDrawable) drawable).getBitmap();
                                        imgMarca = FuncoesGlobal.scaleBitmap(imgMarca, 480, 360);
                                        imageMarca.setImageBitmap(imgMarca);

                                        lMarca.setGravity(Gravity.CENTER);
                                        lMarca.addView(imageMarca);
                                    }
                                layCabecalho.addView(lMarca, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT,1));
                            }
                            lPay.addView(layCabecalho, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                            ImageView imageView = new ImageView(Constantes.getCtxAtual());
                            imageView.setImageBitmap(drawText);
                            lPay.addView(imageView);

                            LinearLayout lPix = new LinearLayout(Constantes.getCtxAtual());
                            lPix.setOrientation(LinearLayout.VERTICAL);
                            lPix.setBackgroundColor(Color.WHITE);

                            int sizeQr = 900;

                            // A WriterException drops only the QR of this copy. The header and
                            // text still print.
                            QRGEncoder qrgEncoder2 = new QRGEncoder(usaQr, null, "TEXT_TYPE", sizeQr);
                            try {
                                Bitmap qrBits2 = qrgEncoder2.encodeAsBitmap();
                                LinearLayout layImg2 = new LinearLayout(Constantes.getCtxAtual());
                                layImg2.setGravity(Gravity.CENTER);
                                ImageView imageQr = new ImageView(Constantes.getCtxAtual());
                                imageQr.setImageBitmap(qrBits2);
                                layImg2.addView(imageQr);
                                lPix.addView(layImg2, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1400 * pages)));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            lPay.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                            lPay.addView(lPix);
                        }
                        // The saved file is overwritten each call and holds PNG data. The scaled
                        // in-memory bitmap is what gets printed.
                        FileOutputStream fImg = new FileOutputStream(imgFileName);
                        Bitmap bitmap = layoutGenerateBitmap(lPay);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fImg);
                        fImg.close();

                        try {
                            // Divided by 3.05, as in the PosPrintProvider variant. For example, a
                            // 1155 px width becomes 378 px.
                            double scaledWidth = bitmap.getWidth() / 3.05;
                            double scaledHeight = bitmap.getHeight() / 3.05;
                            Bitmap scaledBits = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);
                            // A disconnected printer only raises the warning dialog. The progress
                            // dialog and printImage still run afterwards.
                            if (!printerService.isConnected()) {
                                AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Não foi possível realizar impressão. Se problema persistir reiniciar o terminal.", 0, 0);
                            }
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> {
                                        CustomProgressDialog progressDialog = new CustomProgressDialog(Constantes.getCtxAtual());
                                        Constantes.observableCustomProgress = new ObservableCustomProgress();
                                        Constantes.observableCustomProgress.addObserver(progressDialog.observerProgress);
                                        CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");
                                    }
                            );
                            // The whole scaled bitmap goes in one call. The printer is closed
                            // after success and after failure, so the next call opens it again.
                            printerService.printImage(scaledBits, new IOnPrintFinished.Stub() {
                                        @Override
                                        public void onSuccess() throws RemoteException {
                                            Log.i("MotionPaths", "printImage onSuccess");
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                    () -> CustomProgressDialog.stopProgress()
                                            );
                                            // Runs on the callback's thread, while the failure
                                            // path below closes the printer inside the UI-thread
                                            // runnable.
                                            printerService.close();
                                        }

                                        @Override
                                        public void onFailed(int error, String msg) throws RemoteException {
                                            Log.i("MotionPaths", "printImage onFailed error:" + error + ", msg:" + msg);
                                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                                    () -> {
                                                        CustomProgressDialog.stopProgress();
                                                        printerService.close();
                                                    }
                                            );
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            ((Activity) Constantes.getCtxAtual()).runOnUiThread(
                                    () -> CustomProgressDialog.stopProgress()
                            );
                            e.printStackTrace();
                        }
                        try {
                            // Blocks the calling thread for about five seconds after the print
                            // request, so the method must not run on the main thread.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                System.gc();
            } catch (Exception erroImpressao) {
                erroImpressao.printStackTrace();
                Constantes.imprimindoComandasGeradas = false;
                System.gc();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }
    }

    /**
     * Renders the layout to the PNG at caminhoStorage, writes a reduced copy to a timestamped
     * file, prints that copy and then blocks for 5 s. A null or empty codigo renders and prints
     * nothing; only System.gc runs. Any exception escaping the inner blocks stops the progress
     * dialog and clears Constantes.imprimindoComandasGeradas.
     */
    public static void impressaoQrCodeMultiplosTectoy(String codigo, final String textoImprimir, int vezes) {
        try {
            // Localizar arquivo de imagem no diretório do usuário
            String caminhoStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/goku.jpg";

            final LinearLayout layoutImpressao = new LinearLayout(Constantes.getCtxAtual());
            layoutImpressao.setOrientation(LinearLayout.VERTICAL);
            layoutImpressao.setBackgroundColor(Color.WHITE);

            if (codigo != null && !codigo.isEmpty()) {
                for (int i = 0; i < vezes; i++) {
                    // Each copy gets its own bitmap of the same text.
                    Bitmap bmpTextoCkh = FuncoesGlobal.drawTextCielo(textoImprimir, 1155, -1, -1);


                    LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

                    layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

                    layouttotaltexto.setWeightSum(2.0f);

                    layouttotaltexto.setGravity(Gravity.CENTER);

                    if (Constantes.logoCliente.exists()) {
                        LinearLayout container = new LinearLayout(Constantes.getCtxAtual());

                        Drawable logoMercado = null;
                        try {
                            if (Constantes.logoCliente.exists()) {
                                logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } else {
                                logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                        }
                        if (logoMercado != null) {

                            ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                            // The cast assumes the logo decodes to a BitmapDrawable. Any other
                            // drawable type throws and lands in the outer catch, which aborts the
                            // whole print.
                            Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 480, 360);

                            imagemLogo.setImageBitmap(logo);
                            container.setGravity(Gravity.CENTER);
                            container.addView(imagemLogo);

                        }

                        layouttotaltexto.addView(container, new LinearLayout.LayoutParams(-1, -1, 1));
                    }
                    layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));

                    ImageView layoutImpressaoCkh = new ImageView(Constantes.getCtxAtual());

                    layoutImpressaoCkh.setImageBitmap(bmpTextoCkh);

                    layoutImpressao.addView(layoutImpressaoCkh);

                    LinearLayout novoLayouyQr = new LinearLayout(Constantes.getCtxAtual());
                    novoLayouyQr.setOrientation(LinearLayout.VERTICAL);
                    novoLayouyQr.setBackgroundColor(Color.WHITE);

                    QRGEncoder qrGenEncoder = new QRGEncoder(
                            codigo, null, QRGContents.Type.TEXT,
                            900);

                    // A QR encoding failure drops only this copy's QR; its logo and text are still
                    // printed.
                    try {
                        Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                        Bitmap logo = bitmap;

                        LinearLayout linearOpcaoQr = new LinearLayout(Constantes.getCtxAtual());
                        linearOpcaoQr.setGravity(Gravity.CENTER);

                        ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                        imagemQr.setImageBitmap(logo);

                        linearOpcaoQr.addView(imagemQr);

                        // The 900 px QR bitmap sits in a slot 1400 px high that fills the parent's
                        // width.
                        ViewGroup.LayoutParams layoutParamsQr = new ViewGroup.LayoutParams(-1, 1400);

                        novoLayouyQr.addView(linearOpcaoQr, layoutParamsQr);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Width is fixed at 1155 and height wraps all repeated copies. Setting it each
                    // iteration gives the same result.
                    layoutImpressao.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));
                    layoutImpressao.addView(novoLayouyQr);
                }

                // This full-size PNG goes to a fixed path and is overwritten on every call. Only
                // the scaled copy below is sent to the printer.
                FileOutputStream outputStream = new FileOutputStream(caminhoStorage);
                Bitmap layoutBmp = FuncoesGlobal.layoutGenerateBitmap(layoutImpressao);
                layoutBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();

                try {
                    // Integer division of the scaled size truncates, e.g. a 1155 px width / 3.05 =
                    // 378.68 becomes 378.
                    int newWidth = new Double(layoutBmp.getWidth() / 3.05).intValue(); // TIRAR O DIVISOR PARA IR GRANDE
                    int newHeight = new Double(layoutBmp.getHeight() / 3.05).intValue(); // TIRAR O DIVISOR PARA IR GRANDE

                    Bitmap bitmapOriginal = layoutBmp;
                    Bitmap bitmapCompactado = Bitmap.createScaledBitmap(bitmapOriginal, newWidth, newHeight, true);

                    // The file name is only distinct to the millisecond.
                    String time = Long.toString(Calendar.getInstance().getTimeInMillis());

                    String caminho = Constantes.getPathImagemCliente() + "/cupom_imp_" + time + ".png";

                    File file = new File(caminho);
                    FileOutputStream fileOutputSavePedido = null;
                    try {
                        file.createNewFile();
                    } catch (IOException e) {

                    }
                    try {
                        fileOutputSavePedido = new FileOutputStream(file);
                    } catch (FileNotFoundException exception) {
                        exception.printStackTrace();
                    }

                    bitmapCompactado.compress(Bitmap.CompressFormat.PNG, 100, fileOutputSavePedido);

                    try {
                        fileOutputSavePedido.flush();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    try {
                        fileOutputSavePedido.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    try {
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(() -> {
                            CustomProgressDialog dialogProgress = new CustomProgressDialog(Constantes.getCtxAtual());

                            // A new observable replaces any earlier one, so observers attached by
                            // a previous print stop receiving progress.
                            Constantes.observableCustomProgress = new ObservableCustomProgress();
                            Constantes.observableCustomProgress.addObserver(dialogProgress.observerProgress);


                            CustomProgressDialog.startProgress(Constantes.getCtxAtual(), 0, "Imprimindo cupom presente...");

                        });

                        // Printing continues on the calling thread right after the dialog is
                        // posted, so it can start before the dialog is shown.
                        boolean imprimiu = Constantes.imprimirImagemTecToy(caminho, true);

                        System.out.println("status_imp:" + imprimiu);
                        // Blank lines feed paper past the printed image.
                        Constantes.imprimirTecToy("\n\n\n");
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);


                    } catch (Exception e) {
                        ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.v("erroimpressao", e.toString());
                    e.printStackTrace();
                    ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
                }

                // Just quiet thread
                try {
                    // This pause happens only after a print attempt and blocks the calling thread
                    // for 5 s.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            System.gc();

        } catch (Exception e) {
            ((Activity) Constantes.getCtxAtual()).runOnUiThread(CustomProgressDialog::stopProgress);
            e.printStackTrace();
            Constantes.imprimindoComandasGeradas = false;
            System.gc();
        }

    }

    /**
     * Returns one bitmap, 1155 wide, stacked in this order: main text section, indexed blocks from
     * configuracoes, then the queue text and QR.
     */
    private static Bitmap generateImagePrintCaixa(String textoImprimirMaior, int tamanhoTextoComanda, String qrCode, boolean imprimirLogo, JSONObject configuracoes) {

        final LinearLayout layoutImpressao = new LinearLayout(Constantes.getCtxAtual());
        layoutImpressao.setOrientation(LinearLayout.VERTICAL);
        layoutImpressao.setBackgroundColor(Color.WHITE);

        // The configured size replaces the argument only when the caller passes -1 or less. The
        // updated value also decides whether the queue block at the end is drawn.
        if (tamanhoTextoComanda <= -1 && configuracoes != null && configuracoes.length() > 0) {
            if (configuracoes.has("tamanhoFonte")) {
                try {
                    tamanhoTextoComanda = configuracoes.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Blank main text skips its logo and QR as well, because both are nested under this check.
        if (textoImprimirMaior != null && !textoImprimirMaior.trim().equals("")) {

            Bitmap textocomandaMaior = FuncoesGlobal.drawText(textoImprimirMaior, 1155, -1, tamanhoTextoComanda);

            LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

            layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

            layouttotaltexto.setWeightSum(2.0f);

            layouttotaltexto.setGravity(Gravity.CENTER);

            // The logo is drawn only when the caller asks for it and the file exists.
            if (imprimirLogo && Constantes.logoCliente.exists()) {
                LinearLayout container = new LinearLayout(Constantes.getCtxAtual());

                Drawable logoMercado;
                try {
                    if (Constantes.logoCliente.exists()) {
                        logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    } else {
                        logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (logoMercado != null) {

                    ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                    Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 480, 360);

                    imagemLogo.setImageBitmap(logo);
                    container.setGravity(Gravity.CENTER);
                    container.addView(imagemLogo);

                }

                layouttotaltexto.addView(container, new LinearLayout.LayoutParams(-1, -1, 1));
            }
            layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));

            ImageView layoutImpressaoCkh = new ImageView(Constantes.getCtxAtual());

            layoutImpressaoCkh.setImageBitmap(textocomandaMaior);

            layoutImpressao.addView(layoutImpressaoCkh);

            if (qrCode != null && !qrCode.trim().equals("")) {

                LinearLayout layoutQrPadrao = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrGenEncoder = new QRGEncoder(
                        qrCode, null, QRGContents.Type.TEXT,
                        900);

                try {
                    Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                    ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                    imagemQr.setImageBitmap(bitmap);


                    layoutQrPadrao.setGravity(Gravity.CENTER);

                    layoutQrPadrao.addView(imagemQr);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // The main QR uses 900 px. Indexed blocks use 680, and the queue QR uses 800 or
                // 1155.
                layoutImpressao.addView(layoutQrPadrao, new LinearLayout.LayoutParams(-1, -1, 1));
            }


        }

        // Blocos adicionais (logo, QR code e texto) indexados nas configurações
        if (configuracoes != null && configuracoes.length() > 0) {
            // Indexes 0 to 99 are scanned even when keys are missing. A JSONException, such as a
            // non-integer "logoImprimir_" value, breaks the loop and drops that index and every
            // later one.
            for (int i = 0; i < 100; i++) {
                try {
                    boolean imprimirLogoTop;
                    // A logo is printed by default; only an explicit 0 turns it off for this
                    // index.
                    if (!configuracoes.has("logoImprimir_" + i) || configuracoes.getInt("logoImprimir_" + i) != 0) {
                        imprimirLogoTop = true;
                    } else {
                        imprimirLogoTop = false;
                    }

                    int tamTextoItem;
                    if (configuracoes.has("tamanhoFonte_" + i)) {
                        tamTextoItem = configuracoes.getInt("tamanhoFonte_" + i);
                    } else {
                        tamTextoItem = -1;
                    }

                    String qrCodeItem = "";
                    if (!configuracoes.has("QrCodeImprimir_" + i) || configuracoes.getString("QrCodeImprimir_" + i).equals("")) {

                    } else {
                        qrCodeItem = configuracoes.getString("QrCodeImprimir_" + i);
                    }
                    String textoItem = "";
                    if (!configuracoes.has("textoImprimir_" + i) || configuracoes.getString("textoImprimir_" + i).equals("")) {

                    } else {
                        textoItem = configuracoes.getString("textoImprimir_" + i);
                    }

                    // A block is drawn only when its text is non-blank and not the literal string
                    // "null". A QR or logo key without text prints nothing.
                    if (!textoItem.trim().equals("") && !textoItem.trim().equals("null")) {
                        Bitmap textocomandaMaiorItem = FuncoesGlobal.drawText(textoItem, 1155, -1, tamTextoItem);

                        LinearLayout layoutMasterCupomItem = new LinearLayout(Constantes.getCtxAtual());

                        layoutMasterCupomItem.setOrientation(LinearLayout.VERTICAL);
                        layoutMasterCupomItem.setBackgroundColor(Color.WHITE);

                        // Inside a block the order is logo, QR, then text, unlike the main
                        // section, which places text before its QR.
                        if (imprimirLogoTop) {
                            Drawable logoMercado;
                            try {
                                // No exists() check here. A null result from createFromPath skips
                                // the logo without using the fallback.
                                logoMercado = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                logoMercado = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }

                            if (logoMercado != null) {
                                LinearLayout containerLogo = new LinearLayout(Constantes.getCtxAtual());
                                containerLogo.setGravity(Gravity.CENTER);

                                // Indexed-block logos are scaled to 450x300, smaller than the
                                // 480x360 used in the main section.
                                Bitmap logo = scaleBitmap(((BitmapDrawable) logoMercado).getBitmap(), 450, 300);

                                ImageView imagemLogo = new ImageView(Constantes.getCtxAtual());
                                imagemLogo.setImageBitmap(logo);
                                containerLogo.addView(imagemLogo);

                                layoutMasterCupomItem.addView(containerLogo, new ViewGroup.LayoutParams(-1, -1));

                            }
                        }

                        if (qrCodeItem != null && !qrCodeItem.trim().equals("")) {

                            QRGEncoder qrGenEncoder = new QRGEncoder(
                                    qrCodeItem, null, QRGContents.Type.TEXT,
                                    680);

                            try {
                                Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                                LinearLayout layoutQrPadrao = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrPadrao.setGravity(Gravity.CENTER);

                                ImageView imagemQr = new ImageView(Constantes.getCtxAtual());

                                imagemQr.setImageBitmap(bitmap);

                                layoutQrPadrao.addView(imagemQr);

                                layoutMasterCupomItem.addView(layoutQrPadrao, new ViewGroup.LayoutParams(-1, -1));

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView textoImprimirItem = new ImageView(Constantes.getCtxAtual());

                        textoImprimirItem.setImageBitmap(textocomandaMaiorItem);

                        layoutMasterCupomItem.addView(textoImprimirItem);

                        layoutMasterCupomItem.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));

                        layoutImpressao.addView(layoutMasterCupomItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        //fim loop para imprimir o resto dos pedidos nas comandas ampliadas
        if (tamanhoTextoComanda <= -1 && configuracoes != null && configuracoes.length() > 0) {
            // Both keys are needed. A missing "qr_code_fila_pedido" throws, leaves the value null
            // and skips the whole section.
            if (configuracoes.has("texto_fila_pedido")) {
                String textoPedidoAmpliado = null;
                String qrCodePedidoAmpliado = null;
                try {
                    textoPedidoAmpliado = configuracoes.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    qrCodePedidoAmpliado = configuracoes.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (textoPedidoAmpliado != null && !textoPedidoAmpliado.trim().equals("") && qrCodePedidoAmpliado != null && !qrCodePedidoAmpliado.trim().equals("")) {
                        // Queue text is always drawn at size 80, whatever the configured font
                        // size.
                        Bitmap textocomandaMaior = FuncoesGlobal.drawText(textoPedidoAmpliado, 1155, -1, 80);

                        LinearLayout layouttotaltexto = new LinearLayout(Constantes.getCtxAtual());

                        layouttotaltexto.setOrientation(LinearLayout.HORIZONTAL);

                        layouttotaltexto.setWeightSum(2.0f);

                        layouttotaltexto.setGravity(Gravity.CENTER);

                        layoutImpressao.addView(layouttotaltexto, new ViewGroup.LayoutParams(-1, -2));


                        ImageView textocomandaMaiorImage = new ImageView(Constantes.getCtxAtual());

                        textocomandaMaiorImage.setImageBitmap(textocomandaMaior);

                        layoutImpressao.addView(textocomandaMaiorImage);

                        if (qrCodePedidoAmpliado != null && !qrCodePedidoAmpliado.trim().equals("")) {
                            LinearLayout containerComanda = new LinearLayout(Constantes.getCtxAtual());
                            QRGEncoder qrGenEncoder;

                            // Any of the three flags selects the 1155 size. Only flagQrCodeMaior
                            // is cleared here, so that flag affects a single render; the other two
                            // stay set.
                            if (Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior) {
                                Constantes.flagQrCodeMaior = false;
                                qrGenEncoder = new QRGEncoder(
                                        qrCodePedidoAmpliado, null, QRGContents.Type.TEXT,
                                        1155);

                            } else {
                                qrGenEncoder = new QRGEncoder(
                                        qrCodePedidoAmpliado, null, QRGContents.Type.TEXT,
                                        800);

                            }

                            try {
                                Bitmap bitmap = qrGenEncoder.encodeAsBitmap();

                                ImageView qrCodeImagem = new ImageView(Constantes.getCtxAtual());
                                qrCodeImagem.setImageBitmap(bitmap);

                                containerComanda.setGravity(Gravity.CENTER);
                                containerComanda.addView(qrCodeImagem);

                            } catch (WriterException e) {
                                e.printStackTrace();
                            }

                            layoutImpressao.addView(containerComanda, new LinearLayout.LayoutParams(-1, -1, 1));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Fixed 1155 width and wrapped height, matching the width used for every text bitmap
        // above.
        layoutImpressao.setLayoutParams(new LinearLayout.LayoutParams(1155, -2));


        System.gc();
        return layoutGenerateBitmap(layoutImpressao);
    }

    /**
     * Builds the print as a white vertical LinearLayout and passes it to layoutGenerateBitmap. The
     * blocks go in this order: an optional header with logo, text and QR code; up to 100
     * configured items; then an order-queue text and QR code. A null or empty jsonConfiguracoes
     * leaves only the header.
     */
    private static Bitmap generateImagePrintStone(String texto, int fonteTexto, String qrCode, boolean usarLogo, JSONObject jsonConfiguracoes){
        LinearLayout layoutMainPrint = new LinearLayout(Constantes.getCtxAtual());
        layoutMainPrint.setOrientation(LinearLayout.VERTICAL);
        layoutMainPrint.setBackgroundColor(Color.WHITE);

        // A negative fonteTexto means the caller gave no size, so "tamanhoFonte" from the config
        // is used instead. If that value is not an int, fonteTexto keeps the caller's negative
        // value.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("tamanhoFonte")) {
            try {
                fonteTexto = jsonConfiguracoes.getInt("tamanhoFonte");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }



        //informacoes cliente
        if(texto != null && !texto.trim().equals("")) {
            Bitmap bitmapTexto = drawText(texto, 1155, Color.WHITE, fonteTexto);
            LinearLayout layoutHeader = new LinearLayout(Constantes.getCtxAtual());
            layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeader.setWeightSum(2);
            layoutHeader.setGravity(Gravity.CENTER);

            // The logo file's existence is checked before loading. If loading throws, the bundled
            // img_marca is used in its place.
            if (usarLogo && Constantes.logoCliente.exists()) {
                LinearLayout layoutLogoCliente = new LinearLayout(Constantes.getCtxAtual());
                Drawable drawLogo = null;
                try {
                    if(Constantes.logoCliente.exists()){
                        drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    }else{
                        drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (drawLogo != null) {
                    ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                    // The decoded logo must be a BitmapDrawable. Any other Drawable type throws
                    // ClassCastException here, and no handler in this method catches it.
                    Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                    Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 480, 360);
                    imgLogoCliente.setImageBitmap(bmpLogo);
                    layoutLogoCliente.setGravity(Gravity.CENTER);
                    layoutLogoCliente.addView(imgLogoCliente);
                }
                // The logo container gets weight 1 out of the header's weightSum of 2.
                layoutHeader.addView(layoutLogoCliente, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }

            layoutMainPrint.addView(layoutHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imgCabecalho = new ImageView(Constantes.getCtxAtual());
            imgCabecalho.setImageBitmap(bitmapTexto);
            layoutMainPrint.addView(imgCabecalho);

            if (qrCode != null && !qrCode.trim().equals("")) {
                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                // QR sizes used in this method are 900 for the header, 680 for items, and 800 or
                // 1155 for the queue. 1155 matches the full print width.
                QRGEncoder qrgEncoder = new QRGEncoder(qrCode, null, "TEXT_TYPE", 900);
                try {
                    Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(bmpQRCode);
                    layoutQrCode.setGravity(Gravity.CENTER);
                    layoutQrCode.addView(img);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        //itens
        if (jsonConfiguracoes != null && jsonConfiguracoes.length() > 0) {
            // Items come from suffixed keys "_0" to "_99", and each key is checked with has(), so
            // gaps in the numbering are allowed. A JSONException on any item, such as a
            // non-integer "logoImprimir_i", ends the loop. Items already added are kept and later
            // indexes are dropped.
            for (int i = 0; i < 100; i++) {
                try {
                    String textoImprimir = "";
                    String qrCodeImprimir = "";
                    boolean usarLogoItem = true;
                    int fonteItem = -1;

                    if (jsonConfiguracoes.has("logoImprimir_" + i)) {
                        int resultLogoImprimir = jsonConfiguracoes.getInt("logoImprimir_" + i);
                        // Only the exact value 0 hides the item logo. Any other integer, or a
                        // missing key, keeps it.
                        if (resultLogoImprimir == 0) {
                            usarLogoItem = false;
                        }
                    }

                    if (jsonConfiguracoes.has("tamanhoFonte_" + i)) {
                        fonteItem = jsonConfiguracoes.getInt("tamanhoFonte_" + i);
                    }
                    if (jsonConfiguracoes.has("QrCodeImprimir_" + i) && !jsonConfiguracoes.getString("QrCodeImprimir_" + i).equals("")) {
                        qrCodeImprimir = jsonConfiguracoes.getString("QrCodeImprimir_" + i);
                    }

                    if (jsonConfiguracoes.has("textoImprimir_" + i) && !jsonConfiguracoes.getString("textoImprimir_" + i).equals("")) {
                        textoImprimir = jsonConfiguracoes.getString("textoImprimir_" + i);
                    }


                    // A text equal to "null" counts as absent, like a blank one. An item without
                    // text is skipped whole, so its logo and QR code are not printed either.
                    if (!textoImprimir.trim().equals("") && !textoImprimir.trim().equals("null")) {
                        Bitmap bitmapTexto = drawText(textoImprimir, 1155, Color.WHITE, fonteItem);
                        LinearLayout layoutLinha = new LinearLayout(Constantes.getCtxAtual());
                        layoutLinha.setOrientation(LinearLayout.VERTICAL);
                        layoutLinha.setBackgroundColor(Color.WHITE);

                        // Unlike the header, this branch does not check logoCliente.exists(). When
                        // createFromPath returns null, the item prints without a logo. The bundled
                        // img_marca is used only when createFromPath throws.
                        if (usarLogoItem) {

                            Drawable drawLogo = null;
                            try {
                                drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (drawLogo != null) {
                                LinearLayout layoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                layoutLogo.setGravity(Gravity.CENTER);
                                ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                                Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                                // Item logos use a 450 by 300 target, smaller than the 480 by 360
                                // header logo.
                                Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 450, 300);
                                imgLogoCliente.setImageBitmap(bmpLogo);
                                layoutLogo.addView(imgLogoCliente);
                                layoutLinha.addView(layoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (qrCodeImprimir != null && !qrCodeImprimir.trim().equals("")) {
                            QRGEncoder qrgEncoder = new QRGEncoder(qrCodeImprimir, null, "TEXT_TYPE", 680);
                            try {
                                Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrCode.setGravity(Gravity.CENTER);

                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                img.setImageBitmap(bmpQRCode);
                                layoutQrCode.addView(img);
                                layoutLinha.addView(layoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        // Inside an item, the order is logo, then QR code, then text, so the text
                        // prints below its own QR code. In the header, the text comes before the
                        // QR code.
                        ImageView imgLinhaComanda = new ImageView(Constantes.getCtxAtual());
                        imgLinhaComanda.setImageBitmap(bitmapTexto);
                        layoutLinha.addView(imgLinhaComanda);
                        // Each item row is fixed at 1155 px wide to match the main layout's width.
                        layoutLinha.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutMainPrint.addView(layoutLinha);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // This block runs only while fonteTexto is still <= -1 after the fallback above. A config
        // holding a usable "tamanhoFonte" therefore suppresses the order-queue section, even when
        // "texto_fila_pedido" is present.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("texto_fila_pedido")){
            String textoFilaPedido = null;
            String qrCodeFilaPedido = null;

            try{
                textoFilaPedido = jsonConfiguracoes.getString("texto_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }

            try{
                qrCodeFilaPedido = jsonConfiguracoes.getString("qr_code_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            try{
                // The queue section needs both text and QR code to be non-blank. If either is
                // missing, nothing from this section is added.
                if(textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")){
                    // The queue text always uses size 80, whatever font the caller or config asked
                    // for.
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, Color.WHITE, 80);
                    LinearLayout layoutFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutFilaPedido.setWeightSum(2);
                    layoutFilaPedido.setGravity(Gravity.CENTER);

                    layoutMainPrint.addView(layoutFilaPedido, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imgFilaPedido = new ImageView(Constantes.getCtxAtual());
                    imgFilaPedido.setImageBitmap(bitmapTexto);
                    layoutMainPrint.addView(imgFilaPedido);

                    if (qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")) {

                        LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                        int tamanhoQrCode = 0;
                        QRGEncoder qrgEncoder = null;
                        // Any of the three flags gives a full-width 1155 px code. Only
                        // flagQrCodeMaior is cleared here, so it enlarges a single queue QR code,
                        // while the other two flags stay set and keep enlarging later prints.
                        if(Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior){
                            tamanhoQrCode = 1155;
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }else{
                            tamanhoQrCode = 800;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }



                        try {
                            Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(bmpQRCode);
                            layoutQrCode.setGravity(Gravity.CENTER);
                            layoutQrCode.addView(img);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        // The whole print is 1155 px wide and as tall as its content. Every block above relies on
        // this width.
        layoutMainPrint.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        // This only requests a collection, and the runtime may ignore it. The bitmaps built above
        // stay referenced by their views until layoutGenerateBitmap has used them.
        System.gc();
        return layoutGenerateBitmap(layoutMainPrint);

    }

    /**
     * Mirrors generateImagePrintStone step for step, with the same keys, sizes and order. A change
     * to either layout has to be made in both to keep the prints alike.
     */
    private static Bitmap generateImagePrintMercadoPago(String texto, int fonteTexto, String qrCode, boolean usarLogo, JSONObject jsonConfiguracoes){
        LinearLayout layoutMainPrint = new LinearLayout(Constantes.getCtxAtual());
        layoutMainPrint.setOrientation(LinearLayout.VERTICAL);
        layoutMainPrint.setBackgroundColor(Color.WHITE);

        // A negative fonteTexto falls back to "tamanhoFonte". A value there that can be used also
        // disables the order-queue block further down.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("tamanhoFonte")) {
            try {
                fonteTexto = jsonConfiguracoes.getInt("tamanhoFonte");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }



        //informacoes cliente
        if(texto != null && !texto.trim().equals("")) {
            Bitmap bitmapTexto = drawText(texto, 1155, Color.WHITE, fonteTexto);
            LinearLayout layoutHeader = new LinearLayout(Constantes.getCtxAtual());
            layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeader.setWeightSum(2);
            layoutHeader.setGravity(Gravity.CENTER);

            if (usarLogo && Constantes.logoCliente.exists()) {
                LinearLayout layoutLogoCliente = new LinearLayout(Constantes.getCtxAtual());
                Drawable drawLogo = null;
                try {
                    if(Constantes.logoCliente.exists()){
                        drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    }else{
                        drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (drawLogo != null) {
                    ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                    Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                    Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 480, 360);
                    imgLogoCliente.setImageBitmap(bmpLogo);
                    layoutLogoCliente.setGravity(Gravity.CENTER);
                    layoutLogoCliente.addView(imgLogoCliente);
                }
                layoutHeader.addView(layoutLogoCliente, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }

            layoutMainPrint.addView(layoutHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imgCabecalho = new ImageView(Constantes.getCtxAtual());
            imgCabecalho.setImageBitmap(bitmapTexto);
            layoutMainPrint.addView(imgCabecalho);

            if (qrCode != null && !qrCode.trim().equals("")) {
                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                QRGEncoder qrgEncoder = new QRGEncoder(qrCode, null, "TEXT_TYPE", 900);
                try {
                    Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                    ImageView img = new ImageView(Constantes.getCtxAtual());
                    img.setImageBitmap(bmpQRCode);
                    layoutQrCode.setGravity(Gravity.CENTER);
                    layoutQrCode.addView(img);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        //itens
        if (jsonConfiguracoes != null && jsonConfiguracoes.length() > 0) {
            // Keys "_0" to "_99" are read with gaps allowed. The first JSONException stops the
            // loop, and items already added are kept.
            for (int i = 0; i < 100; i++) {
                try {
                    String textoImprimir = "";
                    String qrCodeImprimir = "";
                    boolean usarLogoItem = true;
                    int fonteItem = -1;

                    if (jsonConfiguracoes.has("logoImprimir_" + i)) {
                        int resultLogoImprimir = jsonConfiguracoes.getInt("logoImprimir_" + i);
                        // Only the value 0 turns the item logo off.
                        if (resultLogoImprimir == 0) {
                            usarLogoItem = false;
                        }
                    }

                    if (jsonConfiguracoes.has("tamanhoFonte_" + i)) {
                        fonteItem = jsonConfiguracoes.getInt("tamanhoFonte_" + i);
                    }
                    if (jsonConfiguracoes.has("QrCodeImprimir_" + i) && !jsonConfiguracoes.getString("QrCodeImprimir_" + i).equals("")) {
                        qrCodeImprimir = jsonConfiguracoes.getString("QrCodeImprimir_" + i);
                    }

                    if (jsonConfiguracoes.has("textoImprimir_" + i) && !jsonConfiguracoes.getString("textoImprimir_" + i).equals("")) {
                        textoImprimir = jsonConfiguracoes.getString("textoImprimir_" + i);
                    }


                    // Blank text or the text "null" skips the whole item, including its logo and
                    // QR code.
                    if (!textoImprimir.trim().equals("") && !textoImprimir.trim().equals("null")) {
                        Bitmap bitmapTexto = drawText(textoImprimir, 1155, Color.WHITE, fonteItem);
                        LinearLayout layoutLinha = new LinearLayout(Constantes.getCtxAtual());
                        layoutLinha.setOrientation(LinearLayout.VERTICAL);
                        layoutLinha.setBackgroundColor(Color.WHITE);

                        // There is no exists() check here. A null from createFromPath prints the
                        // item without a logo.
                        if (usarLogoItem) {

                            Drawable drawLogo = null;
                            try {
                                drawLogo = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                drawLogo = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (drawLogo != null) {
                                LinearLayout layoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                layoutLogo.setGravity(Gravity.CENTER);
                                ImageView imgLogoCliente = new ImageView(Constantes.getCtxAtual());
                                Bitmap bmpLogoCliente = ((BitmapDrawable) drawLogo).getBitmap();
                                Bitmap bmpLogo = scaleBitmap(bmpLogoCliente, 450, 300);
                                imgLogoCliente.setImageBitmap(bmpLogo);
                                layoutLogo.addView(imgLogoCliente);
                                layoutLinha.addView(layoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (qrCodeImprimir != null && !qrCodeImprimir.trim().equals("")) {
                            QRGEncoder qrgEncoder = new QRGEncoder(qrCodeImprimir, null, "TEXT_TYPE", 680);
                            try {
                                Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                                LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                layoutQrCode.setGravity(Gravity.CENTER);

                                ImageView img = new ImageView(Constantes.getCtxAtual());
                                img.setImageBitmap(bmpQRCode);
                                layoutQrCode.addView(img);
                                layoutLinha.addView(layoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        ImageView imgLinhaComanda = new ImageView(Constantes.getCtxAtual());
                        imgLinhaComanda.setImageBitmap(bitmapTexto);
                        layoutLinha.addView(imgLinhaComanda);
                        layoutLinha.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutMainPrint.addView(layoutLinha);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Runs only when fonteTexto is still <= -1 after the "tamanhoFonte" fallback.
        if(fonteTexto <= -1 && jsonConfiguracoes != null && jsonConfiguracoes.length() > 0 && jsonConfiguracoes.has("texto_fila_pedido")){
            String textoFilaPedido = null;
            String qrCodeFilaPedido = null;

            try{
                textoFilaPedido = jsonConfiguracoes.getString("texto_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }

            try{
                qrCodeFilaPedido = jsonConfiguracoes.getString("qr_code_fila_pedido");
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            try{
                if(textoFilaPedido != null && !textoFilaPedido.trim().equals("") && qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")){
                    Bitmap bitmapTexto = drawText(textoFilaPedido, 1155, Color.WHITE, 80);
                    LinearLayout layoutFilaPedido = new LinearLayout(Constantes.getCtxAtual());
                    layoutFilaPedido.setOrientation(LinearLayout.HORIZONTAL);
                    layoutFilaPedido.setWeightSum(2);
                    layoutFilaPedido.setGravity(Gravity.CENTER);

                    layoutMainPrint.addView(layoutFilaPedido, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imgFilaPedido = new ImageView(Constantes.getCtxAtual());
                    imgFilaPedido.setImageBitmap(bitmapTexto);
                    layoutMainPrint.addView(imgFilaPedido);

                    if (qrCodeFilaPedido != null && !qrCodeFilaPedido.trim().equals("")) {

                        LinearLayout layoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                        int tamanhoQrCode = 0;
                        QRGEncoder qrgEncoder = null;
                        // Any of the flags gives a 1155 px code. Only flagQrCodeMaior is reset, so
                        // it affects one queue QR code.
                        if(Constantes.flagImpressaoMaior || Constantes.flagComandaTextoMaior || Constantes.flagQrCodeMaior){
                            tamanhoQrCode = 1155;
                            Constantes.flagQrCodeMaior = false;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }else{
                            tamanhoQrCode = 800;
                            qrgEncoder = new QRGEncoder(qrCodeFilaPedido, null, "TEXT_TYPE", tamanhoQrCode);
                        }



                        try {
                            Bitmap bmpQRCode = qrgEncoder.encodeAsBitmap();
                            ImageView img = new ImageView(Constantes.getCtxAtual());
                            img.setImageBitmap(bmpQRCode);
                            layoutQrCode.setGravity(Gravity.CENTER);
                            layoutQrCode.addView(img);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        layoutMainPrint.addView(layoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        layoutMainPrint.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        return layoutGenerateBitmap(layoutMainPrint);

    }

    /**
     * Renders text as a bitmap exactly maxWidth wide and as tall as the wrapped text, with the
     * background filled first. text must not be null and maxWidth must be above 0.
     */
    public static Bitmap drawText(String text, int maxWidth, int backgroundColor, int fontSize) {
        // A negative size picks the size from the one-shot print flags, which are cleared on use
        if (fontSize < 0) {
            // flagImpressaoMaior wins when both flags are set, and only the flag that is used gets
            // cleared. The other stays set for the next call with a negative size. With both set,
            // the first text gets 60, the next 75, and any later one 53.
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
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException if corTextoBitmap is not a color string
        // it accepts.
        paint.setColor(Color.parseColor(Constantes.corTextoBitmap));
        paint.setTextSize(fontSize);
        if (Constantes.flag_cupom_fiscal_bold == 1)
            paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Keep line breaks, spaces and tabs when rendering through HTML
        String modText = text.replace("\n", "<br>").replace(" ", "&nbsp;").replace("\t", "&emsp;");

        Spanned texto = Html.fromHtml(modText);
        StaticLayout mTextLayout = new StaticLayout(texto, paint, maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // ARGB_8888 costs 4 bytes per pixel, so 1155 wide by 2000 tall is about 9.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, mTextLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        // A new bitmap is transparent, so the background is painted before the text goes on top.
        canvas.drawPaint(backgroundPaint);
        canvas.save();
        canvas.translate(0, 0);
        mTextLayout.draw(canvas);
        canvas.restore();
        System.gc();
        return bitmap;
    }

    /**
     * Builds one vertical white layout and renders it to a single bitmap. It holds the main text
     * with an optional logo row and QR, then the indexed extra blocks from privateInfo, then the
     * order-queue block. privateInfo may be null or empty.
     */
    private static Bitmap generateImagePrintStoneT2s(String comandaStr, int tamanhoFonteComanda, String qrComanda, boolean inserirImagem, JSONObject privateInfo) {
        LinearLayout linearLayoutMaster = new LinearLayout(Constantes.getCtxAtual());
        linearLayoutMaster.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMaster.setBackgroundColor(Color.WHITE);
        // A size of -1 or less means the caller left it open, so privateInfo's tamanhoFonte is
        // tried. If that is absent or not an int, the size stays negative and drawText picks it
        // from the print flags.
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("tamanhoFonte")) {
                try {
                    tamanhoFonteComanda = privateInfo.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // A blank comandaStr skips the logo, the text and qrComanda alike.
        if (comandaStr != null && !comandaStr.trim().equals("")) {
            Bitmap bitmapText = drawText(comandaStr, 1155, Color.WHITE, tamanhoFonteComanda);
            LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
            llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 2 and the logo at weight 1, the logo gets half of the row's
            // width. Without a logo the row stays empty.
            llImagemQrText.setWeightSum(2);
            llImagemQrText.setGravity(Gravity.CENTER);
            if (inserirImagem && Constantes.logoCliente.exists()) {
                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                Drawable tempDrawable;
                try {
                    if (Constantes.logoCliente.exists())
                        tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    else
                        tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                // A null drawable still leaves the empty logo container in the row, where it keeps
                // its weight.
                if (tempDrawable != null) {
                    ImageView imageView = new ImageView(Constantes.getCtxAtual());

                    // The drawable must be a BitmapDrawable, or this cast throws
                    // ClassCastException out of the method.
                    imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 480, 360));

                    linearLayoutLogo.setGravity(Gravity.CENTER);
                    linearLayoutLogo.addView(imageView);
                }
                llImagemQrText.addView(linearLayoutLogo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
            linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
            ivComandaText.setImageBitmap(bitmapText);

            linearLayoutMaster.addView(ivComandaText);

            if (qrComanda != null && !qrComanda.trim().equals("")) {
                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                // The main QR is a 700 px square; the extra blocks use 500.
                int tamanhoImage = 700;
                QRGEncoder toGenerate = new QRGEncoder(qrComanda, null, "TEXT_TYPE", tamanhoImage);

                try {
                    Bitmap mBitmap = toGenerate.encodeAsBitmap();
                    ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                    ivQrcode.setImageBitmap(mBitmap);
                    linearLayoutQrCode.setGravity(Gravity.CENTER);
                    linearLayoutQrCode.addView(ivQrcode);
                } catch (final WriterException e) {
                    e.printStackTrace();
                }
                linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        // Extra print blocks, indexed by the key suffix
        if (privateInfo != null && privateInfo.length() > 0) {
            int i = 0;
            // The break below is what ends a failing index. i++ sits inside the try, so a
            // JSONException, such as a tamanhoFonte_N that is not a number, would otherwise retry
            // the same index forever. The break also drops every later index. Absent indices are
            // just skipped, so the numbering may have gaps.
            while (i < 100) {
                try {
                    boolean inserirImagemAux = true;
                    // The logo is on by default; only an explicit logoImprimir_N of 0 turns it
                    // off.
                    if (privateInfo.has("logoImprimir_" + i) && privateInfo.getInt("logoImprimir_" + i) == 0) {
                        inserirImagemAux = false;
                    }
                    // -1 hands the size to drawText's flags, so each block without tamanhoFonte_N
                    // can consume one of them.
                    int tamanhoFonte = -1;
                    if (privateInfo.has("tamanhoFonte_" + i)) {
                        tamanhoFonte = privateInfo.getInt("tamanhoFonte_" + i);
                    }
                    String auxQrComanda = "";
                    // A key that is present with an empty value is treated like an absent one.
                    if (privateInfo.has("QrCodeImprimir_" + i) && !privateInfo.getString("QrCodeImprimir_" + i).equals("")) {
                        auxQrComanda = privateInfo.getString("QrCodeImprimir_" + i);
                    }
                    String auxComanda = "";
                    if (privateInfo.has("textoImprimir_" + i) && !privateInfo.getString("textoImprimir_" + i).equals("")) {
                        auxComanda = privateInfo.getString("textoImprimir_" + i);
                    }
                    // org.json's getString turns a JSON null into the text "null", so that value
                    // is filtered out like an empty one. An index with a QR code but no text adds
                    // nothing at all.
                    if (!auxComanda.trim().equals("") && !auxComanda.trim().equals("null")) {
                        Bitmap bitmapText = drawText(auxComanda, 1155, Color.WHITE, tamanhoFonte);
                        LinearLayout linearLayoutimagemQr = new LinearLayout(Constantes.getCtxAtual());
                        linearLayoutimagemQr.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutimagemQr.setBackgroundColor(Color.WHITE);
                        if (inserirImagemAux) {
                            // There is no exists() check here. A missing file makes createFromPath
                            // return null rather than throw, so the block prints without a logo.
                            // The bundled img_marca is only used when decoding throws.
                            Drawable tempDrawable = null;
                            try {
                                tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (tempDrawable != null) {
                                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutLogo.setGravity(Gravity.CENTER);
                                ImageView imageView = new ImageView(Constantes.getCtxAtual());
                                imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 450, 300));
                                linearLayoutLogo.addView(imageView);
                                linearLayoutimagemQr.addView(linearLayoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (auxQrComanda != null && !auxQrComanda.trim().equals("")) {
                            int tamanhoImage = 500;
                            QRGEncoder toGenerate = new QRGEncoder(auxQrComanda, null, "TEXT_TYPE", tamanhoImage);
                            try {
                                Bitmap mBitmap = toGenerate.encodeAsBitmap();
                                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.addView(ivQrcode);
                                linearLayoutimagemQr.addView(linearLayoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                        }
                        // Inside an extra block the order is logo, QR, then text, so the code sits
                        // above its text. In the main block the text comes before the QR.
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
                        ivComandaText.setImageBitmap(bitmapText);
                        linearLayoutimagemQr.addView(ivComandaText);
                        // Each extra block is fixed at 1155 px wide, the same width the text
                        // bitmaps are drawn at.
                        linearLayoutimagemQr.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayoutMaster.addView(linearLayoutimagemQr);
                    }
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        String textoFila = null;
        String qrFila = null;
        // This tests the size after the fallback above. A tamanhoFonte in privateInfo, or any size
        // of 0 or more from the caller, therefore suppresses the queue block. Both
        // texto_fila_pedido and qr_code_fila_pedido must be non-blank for it to print.
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("texto_fila_pedido")) {
                try {
                    textoFila = privateInfo.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A missing qr_code_fila_pedido leaves qrFila null, which skips the whole
                    // queue block below.
                    qrFila = privateInfo.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (textoFila != null && !textoFila.trim().equals("") && qrFila != null && !qrFila.trim().equals("")) {
                        // Queue text always uses size 80, so it never consumes the print flags.
                        Bitmap bitmapText = drawText(textoFila, 1155, Color.WHITE, 80);
                        LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
                        llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);
                        llImagemQrText.setWeightSum(2);
                        llImagemQrText.setGravity(Gravity.CENTER);
                        linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());

                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutMaster.addView(ivComandaText);

                        if (qrFila != null && !qrFila.trim().equals("")) {
                            LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());

                            QRGEncoder countryQr = null;
                            // Only flagQrCodeMaior is cleared here; the other two flags are read
                            // and left as they are. By this point any earlier drawText call with a
                            // negative size may already have cleared one of them. So the main text
                            // and the extra blocks decide whether this QR is drawn 1155 px wide or
                            // 700.
                            if ((Constantes.flagImpressaoMaior) || (Constantes.flagComandaTextoMaior) || (Constantes.flagQrCodeMaior)) {
                                Constantes.flagQrCodeMaior = false;
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 1155);
                            } else {
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 700);
                            }

                            try {
                                Bitmap mBitmap = countryQr.encodeAsBitmap();
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                linearLayoutQrCode.addView(ivQrcode);
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                            linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        linearLayoutMaster.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        Bitmap bitmapRetorno = layoutGenerateBitmap(linearLayoutMaster);
        return bitmapRetorno;
    }

    /**
     * Same structure and rules as the builder above, but with drawTextCielo for the main and extra
     * texts, QR sizes of 800 and 680, and its own render helper. The queue text still goes through
     * drawText.
     */
    private static Bitmap generateImagePrintCielo(String comandaStr, int tamanhoFonteComanda, String qrComanda, boolean inserirImagem, JSONObject privateInfo) {
        LinearLayout linearLayoutMaster = new LinearLayout(Constantes.getCtxAtual());
        linearLayoutMaster.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMaster.setBackgroundColor(Color.WHITE);
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("tamanhoFonte")) {
                try {
                    tamanhoFonteComanda = privateInfo.getInt("tamanhoFonte");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        if (comandaStr != null && !comandaStr.trim().equals("")) {
            Bitmap bitmapText = drawTextCielo(comandaStr, 1155, Color.WHITE, tamanhoFonteComanda);
            LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
            llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);

            llImagemQrText.setWeightSum(2);
            llImagemQrText.setGravity(Gravity.CENTER);
            if (inserirImagem && Constantes.logoCliente.exists()) {
                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                Drawable tempDrawable = null;
                try {
                    if (Constantes.logoCliente.exists())
                        tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                    else
                        tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                }
                if (tempDrawable != null) {
                    ImageView imageView = new ImageView(Constantes.getCtxAtual());
                    imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 480, 360));
                    linearLayoutLogo.setGravity(Gravity.CENTER);
                    linearLayoutLogo.addView(imageView);
                }
                llImagemQrText.addView(linearLayoutLogo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
            linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
            ivComandaText.setImageBitmap(bitmapText);
            linearLayoutMaster.addView(ivComandaText);

            if (qrComanda != null && !qrComanda.trim().equals("")) {
                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                int tamanhoImage = 800;
                QRGEncoder imageQr = new QRGEncoder(qrComanda, null, "TEXT_TYPE", tamanhoImage);
                try {
                    Bitmap mBitmap = imageQr.encodeAsBitmap();
                    ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                    ivQrcode.setImageBitmap(mBitmap);
                    linearLayoutQrCode.setGravity(Gravity.CENTER);
                    linearLayoutQrCode.addView(ivQrcode);
                } catch (final WriterException e) {
                    e.printStackTrace();
                }
                linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        // Extra print blocks, indexed by the key suffix
        if (privateInfo != null && privateInfo.length() > 0) {
            int i = 0;
            while (i < 100) {
                try {
                    boolean inserirImagemAux = true;
                    if (privateInfo.has("logoImprimir_" + i) && privateInfo.getInt("logoImprimir_" + i) == 0) {
                        inserirImagemAux = false;
                    }
                    int tamanhoFonte = -1;
                    if (privateInfo.has("tamanhoFonte_" + i)) {
                        tamanhoFonte = privateInfo.getInt("tamanhoFonte_" + i);
                    }
                    String auxQrComanda = "";
                    if (privateInfo.has("QrCodeImprimir_" + i) && !privateInfo.getString("QrCodeImprimir_" + i).equals("")) {
                        auxQrComanda = privateInfo.getString("QrCodeImprimir_" + i);
                    }
                    String auxComanda = "";
                    if (privateInfo.has("textoImprimir_" + i) && !privateInfo.getString("textoImprimir_" + i).equals("")) {
                        auxComanda = privateInfo.getString("textoImprimir_" + i);
                    }
                    if (!auxComanda.trim().equals("") && !auxComanda.trim().equals("null")) {
                        Bitmap bitmapText = drawTextCielo(auxComanda, 1155, Color.WHITE, tamanhoFonte);
                        LinearLayout linearLayoutimagemQr = new LinearLayout(Constantes.getCtxAtual());
                        linearLayoutimagemQr.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutimagemQr.setBackgroundColor(Color.WHITE);

                        if (inserirImagemAux) {
                            Drawable tempDrawable = null;
                            try {
                                tempDrawable = Drawable.createFromPath(Constantes.logoCliente.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDrawable = Constantes.getCtxAtual().getResources().getDrawable(R.drawable.img_marca);
                            }
                            if (tempDrawable != null) {
                                LinearLayout linearLayoutLogo = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutLogo.setGravity(Gravity.CENTER);
                                ImageView imageView = new ImageView(Constantes.getCtxAtual());
                                imageView.setImageBitmap(scaleBitmap(((BitmapDrawable) tempDrawable).getBitmap(), 450, 300));
                                linearLayoutLogo.addView(imageView);
                                linearLayoutimagemQr.addView(linearLayoutLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        if (auxQrComanda != null && !auxQrComanda.trim().equals("")) {
                            int tamanhoImage = 680;
                            QRGEncoder imageQr = new QRGEncoder(auxQrComanda, null, "TEXT_TYPE", tamanhoImage);
                            try {
                                Bitmap mBitmap = imageQr.encodeAsBitmap();
                                LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.addView(ivQrcode);
                                linearLayoutimagemQr.addView(linearLayoutQrCode, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                        }
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());
                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutimagemQr.addView(ivComandaText);
                        linearLayoutimagemQr.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));

                        linearLayoutMaster.addView(linearLayoutimagemQr);
                    }
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        String textoFila = null;
        String qrFila = null;
        if (tamanhoFonteComanda <= -1)
            if (privateInfo != null && privateInfo.length() > 0 && privateInfo.has("texto_fila_pedido")) {
                try {
                    textoFila = privateInfo.getString("texto_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    qrFila = privateInfo.getString("qr_code_fila_pedido");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (textoFila != null && !textoFila.trim().equals("") && qrFila != null && !qrFila.trim().equals("")) {
                        Bitmap bitmapText = drawText(textoFila, 1155, Color.WHITE, 80);
                        LinearLayout llImagemQrText = new LinearLayout(Constantes.getCtxAtual());
                        llImagemQrText.setOrientation(LinearLayout.HORIZONTAL);

                        llImagemQrText.setWeightSum(2);
                        llImagemQrText.setGravity(Gravity.CENTER);

                        linearLayoutMaster.addView(llImagemQrText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ImageView ivComandaText = new ImageView(Constantes.getCtxAtual());

                        ivComandaText.setImageBitmap(bitmapText);

                        linearLayoutMaster.addView(ivComandaText);

                        if (qrFila != null && !qrFila.trim().equals("")) {
                            LinearLayout linearLayoutQrCode = new LinearLayout(Constantes.getCtxAtual());

                            QRGEncoder countryQr = null;
                            if ((Constantes.flagImpressaoMaior) || (Constantes.flagComandaTextoMaior) || (Constantes.flagQrCodeMaior)) {
                                Constantes.flagQrCodeMaior = false;
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 1155);
                            } else {
                                // With no flag set, the queue QR here is 800 px, against 700 in
                                // the builder above.
                                countryQr = new QRGEncoder(qrFila, null, "TEXT_TYPE", 800);
                            }

                            try {
                                Bitmap mBitmap = countryQr.encodeAsBitmap();
                                ImageView ivQrcode = new ImageView(Constantes.getCtxAtual());
                                ivQrcode.setImageBitmap(mBitmap);
                                linearLayoutQrCode.setGravity(Gravity.CENTER);
                                linearLayoutQrCode.addView(ivQrcode);
                            } catch (final WriterException e) {
                                e.printStackTrace();
                            }
                            linearLayoutMaster.addView(linearLayoutQrCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        linearLayoutMaster.setLayoutParams(new LinearLayout.LayoutParams(1155, LinearLayout.LayoutParams.WRAP_CONTENT));
        System.gc();
        Bitmap bitmapRetorno = layoutGenerateBitmapCielo(linearLayoutMaster);
        return bitmapRetorno;
    }

    /**
     * Same steps as layoutGenerateBitmap, including the null return when the layout measures to
     * zero.
     */
    private static Bitmap layoutGenerateBitmapCielo(LinearLayout linearLayout) {
        Bitmap mBitmapFull = null;
        try {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            mBitmapFull = Bitmap.createBitmap(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapFull);
            linearLayout.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return mBitmapFull;
    }

    /**
     * Measures with UNSPECIFIED in both axes, so the layout takes its natural size: the widest
     * child sets the width and the stacked children the height. An empty layout measures 0 by 0,
     * and Bitmap.createBitmap then throws IllegalArgumentException. The catch turns that into a
     * null return, so callers must accept a null bitmap.
     */
    private static Bitmap layoutGenerateBitmap(LinearLayout linearLayout) {
        Bitmap mBitmapFull = null;
        try {
            // These params replace the fixed 1155 width the caller set, so the bitmap width comes
            // only from measuring the children.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // layout() has to follow measure() and come before draw(); without it every child
            // keeps zero bounds and nothing is painted.
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            mBitmapFull = Bitmap.createBitmap(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapFull);
            linearLayout.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return mBitmapFull;
    }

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
            obj.put("url_servidor_local", Constantes.urlServidorLocal);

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
                        if(obj.has("url_servidor_local")){
                            Constantes.setServidorLocal(obj.getString("url_servidor_local"));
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

    /**
     * Fetches the PDV data from the web service on a background thread, refreshes the promotion
     * settings and the local database, then fetches and extracts new images. Every exit path
     * clears flagAtualizandoDadosForcado. flag_rodar_atualizar_prod_prox_venda ends at 1 (keep
     * retrying) on connection, URL or server-side failures, and at 0 once valido is 1 or 3.
     * context must be a CaixaActivity when tipoAtualizacao is 1.
     */
    public static void metodoAtualizarDadosPDV(final String clienteConexao, final int tipoAtualizacao,final Context context) {
        try {
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            // All network and parsing work runs here, so the caller returns at once. Failures
            // inside are reported through the dialog rather than thrown.
            Thread thread = new Thread(() -> {
                if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                    try {
                        // The "aguarde" dialog only appears after this configured delay.
                        Thread.sleep(Constantes.tempo_sleep_atualizar_dados);
                        ((Activity)Constantes.getCtxAtual()).runOnUiThread(() -> {
                            FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, "Atualizando dados...", 0, 0);
                        });

                        List<Pair<String, String>> listNameValuePairs = new ArrayList<>();
                        listNameValuePairs.add(new Pair<String, String>("metodo", "atualizarDadosPDV"));
                        listNameValuePairs.add(new Pair<String, String>("cliente_conexao", clienteConexao));
                        listNameValuePairs.add(new Pair<String, String>("cartao_tipo_pdv", Constantes.flagCartao));
                        listNameValuePairs.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                        listNameValuePairs.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                        listNameValuePairs.add(new Pair<String, String>("codigo_loja", Integer.toString(Constantes.codigo_loja)));
                        listNameValuePairs.add(new Pair<String, String>("imei", Constantes.imei));
                        listNameValuePairs.add(new Pair<String, String>("token_firebase", Constantes.tokenFirebase));

                        // 120000 is the largest timeout used in this file; the follow-up call for
                        // the image flag uses 20000.
                        String resultado = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), listNameValuePairs, 120000, 120000);
                        // A null result is handled as a connection failure, so the background
                        // update keeps being retried.
                        if (resultado == null) {
                            Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                            Constantes.flagAtualizandoDadosForcado = false;
                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " " +  TextosIdiomas.msg_verifique_internet, 0, 0);
                        } else {
                            // The server answered with an HTML page instead of JSON. It is caught
                            // here so it shows the missing-URL message and not the generic parse
                            // error.
                            if (resultado.contains("<h1>Object not found!</h1>")) {
                                Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                                Constantes.flagAtualizandoDadosForcado = false;
                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                            } else {
                                // pega o json em string e faz o parse do JSON
                                JSONArray arrayRetorno = new JSONArray(resultado);
                                // The body is a JSON array whose first element holds the actual
                                // response object.
                                JSONObject objRetorno = new JSONObject(arrayRetorno.getString(0));
                                int valido = objRetorno.getInt("valido");
                                String mensagem = objRetorno.getString("mensagem");
                                // Only valido 1 applies the data. 3 stops the retries but only
                                // shows the message. Any other value shows the message and keeps
                                // retrying.
                                if (valido == 1) {
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 0; //0 para parar de rodar a funcao assincrona.
                                    try {
                                        // Each promotion block has its own try, so a malformed
                                        // block is skipped without stopping the other blocks or
                                        // the database update. If parsing fails part way, the
                                        // previous Constantes value stays, because the model is
                                        // only assigned once it is complete.
                                        if (objRetorno.has("motorPromoAniverMes")) {
                                            if (objRetorno.getString("motorPromoAniverMes") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoAniverMes"));
                                                ModelMotorPromoAniverMes mm = new ModelMotorPromoAniverMes();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                mm.percentual_aniversariante = arrayRespostaMK.getDouble("percentual_aniversariante");
                                                Constantes.modelMotorPromoAniverMes = mm;
                                            } else {
                                                Constantes.modelMotorPromoAniverMes = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoAniverMes = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoValorVenda")) {
                                            if (objRetorno.getString("motorPromoValorVenda") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoValorVenda"));
                                                ModelMotorPromoValorVenda mm = new ModelMotorPromoValorVenda();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_alvo_venda = arrayRespostaMK.getDouble("valor_alvo_venda");
                                                mm.percentual_desconto_alvo_venda = arrayRespostaMK.getDouble("percentual_desconto_alvo_venda");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoValorVenda = mm;
                                            } else {
                                                Constantes.modelMotorPromoValorVenda = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoValorVenda = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoCompraDinheiro")) {
                                            if (objRetorno.getString("motorPromoCompraDinheiro") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoCompraDinheiro"));
                                                ModelMotorPromoCompraDinheiro mm = new ModelMotorPromoCompraDinheiro();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_minimo_venda_dinheiro = arrayRespostaMK.getDouble("valor_minimo_venda_dinheiro");
                                                mm.percentual_desconto_venda_dinheiro = arrayRespostaMK.getDouble("percentual_desconto_venda_dinheiro");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoCompraDinheiro = mm;
                                            } else {
                                                Constantes.modelMotorPromoCompraDinheiro = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoCompraDinheiro = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (objRetorno.has("motorPromoBrinde")) {
                                            if (objRetorno.getString("motorPromoBrinde") != null) {
                                                JSONObject arrayRespostaMK = new JSONObject(objRetorno.getString("motorPromoBrinde"));
                                                ModelMotorPromoBrinde mm = new ModelMotorPromoBrinde();
                                                mm.codigo_motor_promocao = arrayRespostaMK.getInt("codigo_motor_promocao");
                                                mm.valor_alvo_venda_brinde = arrayRespostaMK.getDouble("valor_alvo_venda_brinde");
                                                mm.flag_recebe_cashback = arrayRespostaMK.getInt("flag_recebe_cashback");
                                                Constantes.modelMotorPromoBrinde = mm;
                                            } else {
                                                Constantes.modelMotorPromoBrinde = null;
                                            }
                                        } else {
                                            Constantes.modelMotorPromoBrinde = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // This key is read without a has() check. If it is
                                        // missing, the exception is caught and listaProdutoBrinde
                                        // keeps its previous contents.
                                        JSONArray arrayRespostaMK = new JSONArray(objRetorno.getString("arrayProdutosBrinde"));
                                        if (arrayRespostaMK.length() > 0) {
                                            // The list is replaced before the loop. An element
                                            // that fails to parse leaves the new list holding only
                                            // the items read before it.
                                            Constantes.listaProdutoBrinde = new ArrayList<>();
                                            for (int i = 0; i < arrayRespostaMK.length(); i++) {
                                                JSONObject objetoMK = new JSONObject(arrayRespostaMK.getString(i));
                                                ModelProdutoBrinde pr = new ModelProdutoBrinde();
                                                // The cast needs a JSON integer. A quoted number
                                                // such as "5" throws here and ends the loop through
                                                // the catch.
                                                pr.codigo_produto = (int) objetoMK.get("codigo_produto");
                                                pr.descricao_produto = (String) objetoMK.get("descricao_produto");
                                                Constantes.listaProdutoBrinde.add(pr);
                                            }
                                        } else {
                                            Constantes.listaProdutoBrinde = new ArrayList<>();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A missing key, or an empty array, resets the list to
                                        // empty, so promotions from an earlier update do not carry
                                        // over.
                                        if (objRetorno.has("arrayMotorPromoDescontoLojista")) {
                                            if (objRetorno.getString("arrayMotorPromoDescontoLojista") != null) {
                                                JSONArray arrayRespostaMK = new JSONArray(objRetorno.getString("arrayMotorPromoDescontoLojista"));
                                                if (arrayRespostaMK.length() > 0) {
                                                    Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                                    for (int i = 0; i < arrayRespostaMK.length(); i++) {
                                                        JSONObject objetoMK = new JSONObject(arrayRespostaMK.getString(i));
                                                        ModelMotorPromoDescontoLojista pr = new ModelMotorPromoDescontoLojista();
                                                        pr.codigo_motor_promocao = (int) objetoMK.get("codigo_motor_promocao");
                                                        pr.descricao = (String) objetoMK.get("descricao");
                                                        pr.percentual_desconto_lojista = objetoMK.getDouble("percentual_desconto_lojista");

                                                        Constantes.listaMotorPromoDescontoLojista.add(pr);
                                                    }
                                                } else {
                                                    Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                                }
                                            } else {
                                                Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                            }
                                        } else {
                                            Constantes.listaMotorPromoDescontoLojista = new ArrayList<>();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // When the local update fails, no dialog is closed, no image
                                    // is fetched and temAtualizacaoBanco keeps its value. Only the
                                    // forced-update flag is cleared.
                                    Boolean res = BD.atualizarDados(objRetorno);//atualizar banco de dados local
                                    if (!res) {
                                        Constantes.flagAtualizandoDadosForcado = false;
                                    } else {
                                        // The pending-update flag is reset only after the local
                                        // database was written. Observers get the new value of 0.
                                        Constantes.temAtualizacaoBanco = 0; //resetar flag de atualizacao no banco de dados local.
                                        if (Constantes.observableAtualizarDados != null) {
                                            Constantes.observableAtualizarDados.setValue(Constantes.temAtualizacaoBanco);
                                        }
                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                        // 1 reloads the channels. 2 only rebuilds the product
                                        // types of the channel currently stored in GLCodigoCanal.
                                        if (tipoAtualizacao == 1) {
                                            ((CaixaActivity) context).ativarProgressGridTipoProdutos(0, 1, "Atenção! Nova atualização dos tipos de produtos.");
                                            ((CaixaActivity) context).carregarCanal();
                                        } else if (tipoAtualizacao == 2) {
                                            try {
                                                clearView(CaixaActivity.gridTipoProdutos);
                                                Canal selected = null;
                                                // No break, so if several channels share the code,
                                                // the last one in the list wins. If none matches,
                                                // nothing is reloaded.
                                                for (Canal m2 : CanalAdapter.canaisList) {
                                                    if (m2.codigo == Constantes.GLCodigoCanal) {
                                                        selected = m2;
                                                    }
                                                }
                                                if (selected != null) ((CaixaActivity) Constantes.getCtxAtual()).carregarTiposProdutos(selected.codigo, selected.codigo_tipo_produto, selected.flag_canal_sorveteiro);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        try {/*Downloads de imagens (produtos, categorias, canais).*/
                                            // This starts as true and is set to false on an
                                            // extraction failure or when there is no connection.
                                            // It decides whether the server is told that the
                                            // images were received.
                                            Constantes.imagensBaixadasSucesso = true;
                                            if (FuncoesGlobal.verificaConexao(Constantes.getCtxAtual())) {
                                                if (objRetorno.getInt("flag_tem_foto_produto") == 1) { //1 = sim tem imagens novas.
                                                    // The zip names include the user code. The temporary
                                                    // names here must match the ones passed to unpackZip
                                                    // below, and the same flags decide both the download
                                                    // and the extraction.
                                                    baixarArquivoImagensProduto(("zip_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_prod.zip", true);
                                                }
                                                if (objRetorno.getInt("flag_tem_foto_tipo_produto") == 1) { //1 = sim tem imagens novas.
                                                    baixarArquivoImagensCategoriasProduto(("zip_categ_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_categ_prod.zip", true);
                                                }
                                                if (objRetorno.getInt("flag_tem_foto_canal") == 1) { //1 = sim tem imagens novas.
                                                    baixarArquivoImagensCanal(("zip_canal_prod_" + Constantes.getCodUsuario() + ".zip"), "zip_temp_img_canal.zip", true);
                                                }
                                                System.gc();

                                                try {
                                                    FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_extraindo_arquivos, 0, 0);
                                                    //extrair conteudo dos zips
                                                    if (objRetorno.getInt("flag_tem_foto_produto") == 1) { //1 = sim tem imagens novas.
                                                        // All three downloads finish before any extraction
                                                        // begins. A failure in one extraction skips the ones
                                                        // after it.
                                                        unpackZip(Constantes.getPathImagemProduto(), "zip_temp_img_prod.zip");
                                                    }
                                                    if (objRetorno.getInt("flag_tem_foto_tipo_produto") == 1) { //1 = sim tem imagens novas.
                                                        //tipo produto
                                                        unpackZip(Constantes.getPathImagemTipoProduto(), "zip_temp_img_categ_prod.zip");
                                                    }
                                                    if (objRetorno.getInt("flag_tem_foto_canal") == 1) { //1 = sim tem imagens novas.
                                                        //canal
                                                        unpackZip(Constantes.getPathImagemCanal(), "zip_temp_img_canal.zip");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Constantes.imagensBaixadasSucesso = false;
                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, "Ops! Falha ao extrair imagens.", 0, 0);
                                                }
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                System.gc();
                                            } else {
                                                Constantes.imagensBaixadasSucesso = false;
                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                                            }

                                            // The cache is cleared whether or not the images
                                            // succeeded.
                                            deleteCache(Constantes.getCtxAtual());

                                            if (Constantes.imagensBaixadasSucesso) {//se baixou imagens de forma "ok".
                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                FuncoesGlobal.AtivaDialogHandler(2, TextosIdiomas.str_aguarde, TextosIdiomas.msg_processando + "...", 0, 0);
                                                Thread thread3 = new Thread(() -> {
                                                    if (verificaConexao(Constantes.getCtxAtual())) {
                                                        try {
                                                            List<Pair<String, String>> listNameValuePairs1 = new ArrayList<Pair<String, String>>();
                                                            listNameValuePairs1.add(new Pair<String, String>("metodo", "atualizarFlagImagensBaixadas"));
                                                            listNameValuePairs1.add(new Pair<String, String>("cliente_conexao", clienteConexao));
                                                            listNameValuePairs1.add(new Pair<String, String>("idioma_cliente", Constantes.IdiomaCliente));
                                                            listNameValuePairs1.add(new Pair<String, String>("codigo_usuario", Integer.toString(Constantes.getCodUsuario())));
                                                            listNameValuePairs1.add(new Pair<String, String>("imei_dispositivo", Constantes.imei));

                                                            String retorno1 = FuncoesGlobal.executeHttptPostDataTimeOut(Constantes.getURLWebService(), listNameValuePairs1, 20000, 20000);
                                                            if (retorno1 == null) {
                                                                FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_falha_conexao_servidor + " - " + TextosIdiomas.msg_verifique_internet, 0, 0);
                                                            } else {
                                                                if (retorno1.contains("<h1>Object not found!</h1>")) {
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_url_inexistente, 0, 0);
                                                                } else {
                                                                    // pega o json em string e faz o parse do JSON
                                                                    JSONArray arrayRetorno1 = new JSONArray(retorno1);
                                                                    JSONObject objRetorno1 = new JSONObject(arrayRetorno1.getString(0));
                                                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                                    if (objRetorno1.getInt("valido") == 1) {
                                                                        // baixar_imagens is reset only after the server
                                                                        // confirms. On any failure it keeps its value, so
                                                                        // the images are requested again.
                                                                        Constantes.baixar_imagens = 0;
                                                                    } else {
                                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, objRetorno1.getString("mensagem"), 0, 0);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " - " + TextosIdiomas.msg_tente_novamente, 0, 0);
                                                        }
                                                    } else {
                                                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                                                    }
                                                });
                                                thread3.start();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // This is reached even if the image block threw, so the
                                        // forced update never stays flagged.
                                        Constantes.flagAtualizandoDadosForcado = false;
                                    }
                                } else if (valido == 3) {
                                    // valido 3 is the only reply that shows an error and still
                                    // stops the retries.
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 0; //0 para parar de rodar a funcao assincrona.
                                    Constantes.flagAtualizandoDadosForcado = false;
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, mensagem, 0, 0);
                                } else {
                                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
                                    Constantes.flagAtualizandoDadosForcado = false;
                                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, mensagem, 0, 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // flag_rodar_atualizar_prod_prox_venda is left as it was. An exception
                        // after valido 1 has already set it to 0 does not restart the retries.
                        Constantes.flagAtualizandoDadosForcado = false;
                        e.printStackTrace();
                        FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                        FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice + " #002.", 0, 0);
                    }
                } else {
                    // Without a connection nothing is sent, and the update stays pending for the
                    // next run.
                    Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //nao temos conexao com a internet para acessar os servicos online.
                    Constantes.flagAtualizandoDadosForcado = false;
                    FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
                    FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_sem_conexao_internet, 0, 0);
                }
            });
            thread.start();
        } catch (Exception e) {
            // This only covers failures before the thread starts. Errors inside the thread are
            // handled by its own catch blocks.
            Constantes.flag_rodar_atualizar_prod_prox_venda = 1; //1 para continuar rodando a funcao assincrona.
            Constantes.flagAtualizandoDadosForcado = false;
            e.printStackTrace();
            FuncoesGlobal.AtivaDialogHandler(5, "", "", 0, 0);
            FuncoesGlobal.AtivaDialogHandler(1, TextosIdiomas.str_aviso, TextosIdiomas.msg_erro_webservice, 0, 0);
        }
        System.gc();
    }

    /**
     * Builds one lookahead per token, so a text matches only if every token occurs somewhere in
     * it, in any order and ignoring case. Tokens are inserted as regex, so callers must quote
     * literal text. For example, ["arroz", "feijao"] gives (?=.*(?i)arroz\w*)(?=.*(?i)feijao\w*).+
     * which matches "Feijao com Arroz". The trailing \w* does not narrow the match, so a token
     * also matches as a word prefix.
     */
    public static String buildRegex(ArrayList<String> tokens) {
        StringBuilder pattern = new StringBuilder();
        for(String token : tokens)
            pattern.append("(?=.*(?i)" + token + "\\w*)");
        // The lookaheads consume nothing, so this is what matches the text itself. An empty text
        // never matches, and with an empty token list any non-empty single-line text matches.
        pattern.append(".+");
        System.gc();
        return pattern.toString();
    }

    /**
     * Filters products whose code, name or status contains base, ignoring case. For example, base
     * "coca cola" matches "12#@#Coca Cola 2L#@#ATIVO" but not "Cola Coca".
     */
    public static ArrayList<ProdutoEcommerce> getMatchingStringsProdutoEcommerceRaj(ArrayList<ProdutoEcommerce> listItens, String base) {
        if(listItens == null)
            return new ArrayList<>();
        // With no search text, the same list instance is returned, not a copy.
        if(base == null)
            return listItens;

        ArrayList<String> formingRegex = new ArrayList<>();
        // The whole base becomes a single quoted token, so regex characters in it are literal and
        // several words must appear together as one phrase.
        formingRegex.add(Pattern.quote(base));
        String regex = buildRegex(formingRegex);
        // The array is kept index-aligned with listItens, so a match at j maps back with get(j).
        String[] referenceStringArray = new String[listItens.size()];

        // cada posicao do array corresponde a mesma posicao da lista
        int i = 0;
        for(ProdutoEcommerce pro : listItens) {
            if(pro != null) {
                String status = pro.getPausado() == 1 ? "PAUSADO" : "ATIVO";
                // Code and status are part of the searched text, so searching "pausado" or "ativo"
                // (any case), or part of a code, also selects products.
                referenceStringArray[i] = pro.getCodigo() + "#@#" + pro.getNome() + "#@#" + status;
            }
            // The index advances for null products too, keeping the alignment. Their slots stay
            // null and are skipped below.
            i++;
        }

        // The pattern is compiled once and reused for every product. Without DOTALL, a line break
        // in a name stops that product from matching.
        Pattern pattern = Pattern.compile(regex);
        ArrayList<ProdutoEcommerce> lst = new ArrayList<>();
        for(int j = 0; j < referenceStringArray.length; j++) {
            String s = referenceStringArray[j];
            if (s != null && pattern.matcher(s).matches()) {
                lst.add(listItens.get(j));
            }
        }

        return lst;
    }

    /*
 * Static helpers for filtering clients, looking up inventory ordering groups by code, building
 * bitmaps for printing, showing toast and Crouton messages, and sending a kitchen print update to
 * the web service.
 */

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

	/**
	 *
	 * clonar Produto
	 * 
	 */
	
	public static Produto clonarProduto(Produto pProduto){
		
		Produto NewProduto = new Produto();
		try{
		
			//clonando os valores
			NewProduto.codsProdutosRecomendados = pProduto.codsProdutosRecomendados; 
			NewProduto.codProduto = pProduto.codProduto; 
			NewProduto.nomeProduto = pProduto.nomeProduto; 
			NewProduto.valorVenda = pProduto.valorVenda; 
			NewProduto.flagValorVendaFixo = pProduto.flagValorVendaFixo; 
			NewProduto.situacao = pProduto.situacao; 
			NewProduto.descricao_produto_associado = pProduto.descricao_produto_associado; 
			NewProduto.descricao_produto = pProduto.descricao_produto; 
			NewProduto.codigo_tipo_produto = pProduto.codigo_tipo_produto; 
			NewProduto.permite_cupom = pProduto.permite_cupom; 
			NewProduto.codigo_barra = pProduto.codigo_barra; 
			NewProduto.codigo_barra_dun = pProduto.codigo_barra_dun; 
			NewProduto.qtd_estoque = pProduto.qtd_estoque; 
			NewProduto.utiliza_estoque = pProduto.utiliza_estoque; 
			NewProduto.flag_cpf_obrigatorio = pProduto.flag_cpf_obrigatorio; 
			NewProduto.unidade_medida = pProduto.unidade_medida; 
			NewProduto.codigo_tabela_preco = pProduto.codigo_tabela_preco; 
			NewProduto.codigo_tabela_preco_produto = pProduto.codigo_tabela_preco_produto; 
			NewProduto.qtd_inventario_loja = pProduto.qtd_inventario_loja; 
			NewProduto.qtd_estoque_loja = pProduto.qtd_estoque_loja; 
			NewProduto.qtd_catalogo = pProduto.qtd_catalogo; 
			NewProduto.input_decimal = pProduto.input_decimal; 
			NewProduto.flag_balanca = pProduto.flag_balanca; 
			NewProduto.valorAdicionais = pProduto.valorAdicionais; 
			NewProduto.produtos_indicados = pProduto.produtos_indicados; 
			NewProduto.flag_qtd_peso_digitado_manualmente = pProduto.flag_qtd_peso_digitado_manualmente; 
			NewProduto.preenchido = pProduto.preenchido; 
			NewProduto.qtd_divergente = pProduto.qtd_divergente; 
			NewProduto.codigo_armazem = pProduto.codigo_armazem; 
			NewProduto.flag_aberto = pProduto.flag_aberto;
			NewProduto.ai_contagem_pai = pProduto.ai_contagem_pai;
			NewProduto.qtd_inventario_aberto_loja = pProduto.qtd_inventario_aberto_loja;
			NewProduto.codigo_promocao = pProduto.codigo_promocao;
			NewProduto.perc_promocao = pProduto.perc_promocao;
			NewProduto.flag_limite_vendas = pProduto.flag_limite_vendas;
			NewProduto.qtd_limite_vendas = pProduto.qtd_limite_vendas;
			NewProduto.flag_bloqueado = pProduto.flag_bloqueado;
			NewProduto.quantidade_atacado = pProduto.quantidade_atacado;
			NewProduto.valor_venda_atacado = pProduto.valor_venda_atacado;
			NewProduto.quantidade_itens_carrinho_preco_atacado = pProduto.quantidade_itens_carrinho_preco_atacado;
			NewProduto.Quantidade_itens_bonificar = pProduto.Quantidade_itens_bonificar;
			NewProduto.Quantidade_bonificada = pProduto.Quantidade_bonificada;
			NewProduto.quantidade_desconto_proximo = pProduto.quantidade_desconto_proximo;
			NewProduto.quantidade_proximo_para_desconto = pProduto.quantidade_proximo_para_desconto;
			NewProduto.percentual_desconto_proximo = pProduto.percentual_desconto_proximo;
			NewProduto.qtd_atacado_tipo_produto = pProduto.qtd_atacado_tipo_produto;
			NewProduto.pr_unitario_atacado_tipo_produto = pProduto.pr_unitario_atacado_tipo_produto;
			NewProduto.valor_produto_pontos = pProduto.valor_produto_pontos;
			NewProduto.Cd_grupo = pProduto.Cd_grupo;
			NewProduto.Cd_sub_grupo = pProduto.Cd_sub_grupo;
			NewProduto.arrGrupoComplemento = pProduto.arrGrupoComplemento;
			NewProduto.mapSubItensGrupo = pProduto.mapSubItensGrupo;
			NewProduto.arrSubProdutos = pProduto.arrSubProdutos;
			
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
		
		}catch(Exception e){
			// Fallback after a failure in the copy above. It assigns only a subset of the fields
			// again, so the others keep whatever value the new instance had when it was built.
			e.printStackTrace();
			NewProduto.codProduto = pProduto.codProduto; 
			NewProduto.nomeProduto = pProduto.nomeProduto; 
			NewProduto.valorVenda = pProduto.valorVenda; 
			NewProduto.flagValorVendaFixo = pProduto.flagValorVendaFixo; 
			NewProduto.situacao = pProduto.situacao; 
			NewProduto.descricao_produto_associado = pProduto.descricao_produto_associado; 
			NewProduto.descricao_produto = pProduto.descricao_produto; 
			NewProduto.codigo_tipo_produto = pProduto.codigo_tipo_produto; 
			NewProduto.permite_cupom = pProduto.permite_cupom; 
			NewProduto.codigo_barra = pProduto.codigo_barra; 
			NewProduto.codigo_barra_dun = pProduto.codigo_barra_dun; 
			NewProduto.qtd_estoque = pProduto.qtd_estoque; 
			NewProduto.utiliza_estoque = pProduto.utiliza_estoque; 
			NewProduto.flag_cpf_obrigatorio = pProduto.flag_cpf_obrigatorio; 
			NewProduto.unidade_medida = pProduto.unidade_medida; 
			NewProduto.codigo_tabela_preco = pProduto.codigo_tabela_preco; 
			NewProduto.codigo_tabela_preco_produto = pProduto.codigo_tabela_preco_produto; 
			NewProduto.qtd_inventario_loja = pProduto.qtd_inventario_loja; 
			NewProduto.qtd_estoque_loja = pProduto.qtd_estoque_loja; 
			NewProduto.qtd_catalogo = pProduto.qtd_catalogo; 
			NewProduto.input_decimal = pProduto.input_decimal; 
			NewProduto.flag_balanca = pProduto.flag_balanca; 
			NewProduto.arrGrupoComplemento = pProduto.arrGrupoComplemento;
			NewProduto.mapSubItensGrupo = pProduto.mapSubItensGrupo;
			NewProduto.valorAdicionais = pProduto.valorAdicionais; 
			NewProduto.arrSubProdutos = pProduto.arrSubProdutos; 
			NewProduto.produtos_indicados = pProduto.produtos_indicados; 
			NewProduto.flag_qtd_peso_digitado_manualmente = pProduto.flag_qtd_peso_digitado_manualmente; 
			NewProduto.preenchido = pProduto.preenchido; 
			NewProduto.qtd_divergente = pProduto.qtd_divergente; 
			NewProduto.codigo_armazem = pProduto.codigo_armazem; 
			NewProduto.flag_aberto = pProduto.flag_aberto;
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
		
			NewProduto.produtosFilhosContagem = pProduto.produtosFilhosContagem;
			NewProduto.ai_contagem_pai = pProduto.ai_contagem_pai;
			NewProduto.qtd_inventario_aberto_loja = pProduto.qtd_inventario_aberto_loja;
			NewProduto.codigo_promocao = pProduto.codigo_promocao;
			NewProduto.perc_promocao = pProduto.perc_promocao;
			NewProduto.flag_limite_vendas = pProduto.flag_limite_vendas;
			NewProduto.qtd_limite_vendas = pProduto.qtd_limite_vendas;
			NewProduto.flag_bloqueado = pProduto.flag_bloqueado;
			NewProduto.quantidade_atacado = pProduto.quantidade_atacado;
			NewProduto.valor_venda_atacado = pProduto.valor_venda_atacado;
			NewProduto.quantidade_itens_carrinho_preco_atacado = pProduto.quantidade_itens_carrinho_preco_atacado;
			NewProduto.Quantidade_itens_bonificar = pProduto.Quantidade_itens_bonificar;
			NewProduto.Quantidade_bonificada = pProduto.Quantidade_bonificada;
		} 
		
		return NewProduto;
		
	}
	
	/**
	*
	* Validar campo de Data dd/mm/yyyy
	*
	*/
	public static boolean validarCampoData(String sCampoData){
		
		if(sCampoData == null || sCampoData.equals("")){
			return false;
		}else{
			// Spaces, '#', '.' and '-' are removed before the length check. So "01-02-2023"
			// becomes "01022023", which has 8 characters and is rejected.
			sCampoData = FuncoesGlobal.tratarApostrofe(sCampoData).trim().replace(" ", "").replace("#", "").replace(".", "").replace("-","");
			
			// The fixed length means single-digit parts need padding: "1/2/2023" has 8 characters
			// and fails. "1/1/123456" has 10 characters and passes.
			if(sCampoData.length() != 10){
				return false;
			}else{
				String arrSCampoData[] = sCampoData.split("/");
				
				if(arrSCampoData.length == 3){
				
					try{
						
						// An empty part becomes "0", which the range checks below then reject. For
						// example, "/02/202345" splits into "", "02" and "202345", and the day is
						// read as 0.
						if( arrSCampoData[0].equals("") ) arrSCampoData[0] = "0";
						if( arrSCampoData[1].equals("") ) arrSCampoData[1] = "0";
						if( arrSCampoData[2].equals("") ) arrSCampoData[2] = "0";
						
						// Non-numeric parts make parseInt throw, which the catch below turns into
						// false.
						int iDia = Integer.parseInt( arrSCampoData[0].trim() );
						int iMes = Integer.parseInt( arrSCampoData[1].trim() );
						int iAno = Integer.parseInt( arrSCampoData[2].trim() );
						
						if( iDia <= 0 || iDia >= 32 ){
							return false;
						}else if( iMes <= 0 || iMes >= 13 ){
							return false;
						}else if( iAno <=0 ){
							return false;
						}else{
							
							System.gc(); 
							return true;
							
						}
						
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}
					
				}else{
					return false;
				}
			}
		}
		
	}

    public static void impressaoPagseguroSimplesQrCode(){
    }
}
