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

@SuppressWarnings("all")
public class FuncoesGlobal {

    public static Locale localeBrasil = new Locale("pt", "BR");

    private static ProgressDialog pd;//dialog simples de progresso
    private static ProgressDialog pb;//barra de progresso
    private static DoubleProgressDialog Dpb;//Barra de progresso dupla
    private static Message message;

    public static boolean imprimindo = false;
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



}
