package raj.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import raj.model.Produto;
import raj.model.RelacaoFormaPagamento;

import rajtecnologia.pdv.R;

public class FuncoesGlobal {
    /**
     * The pt-BR locale gives ',' as the decimal separator and '.' for grouping, which the
     * conversions here rely on.
     */
    public static Locale localeBrasil = new Locale("pt", "BR");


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


}
