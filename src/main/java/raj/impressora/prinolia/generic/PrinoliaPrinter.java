/*
 * Finds a Prinolia network printer and hands a print job to AsyncTaskPrinter. Each stage is
 * reported as a status code on observablePrint, and observerPrint reads it back. impressaoPrinolia
 * starts the flow: isPrinterFoundPrinolia reuses a known Printer in default mode, or looks the MAC
 * up in the static list Constantes.arrPrinterPrinolia; failing that, findPrinterPrinolia scans the
 * network on a background task. showDialogSelectPrinterPrinolia turns the scan into Printer
 * objects by matching the MAC, refilling the shared list or letting the user pick from a dialog.
 * observerPrint then records the printer in static Constantes fields and starts the job, with the
 * constructor's imprimir flag deciding whether the default-mode path prints or only pairs.
 */
package raj.impressora.prinolia.generic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.prinolia.android.miniprinter.NetworkPrinterInfo;
import br.com.prinolia.android.miniprinter.Printer;
import br.com.prinolia.android.miniprinter.PrinterModel;
import br.com.prinolia.android.miniprinter.SearchPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import raj.controller.Constantes;
import raj.controller.FuncoesGlobal;
import raj.impressora.prinolia.model.ImpressoraPrinolia;
import raj.impressora.prinolia.mp4200th.DialogBuilderPrinolia;

import rajtecnologia.pdv.R;

/**
 * Resolves a Prinolia network printer by MAC, either the default printer or one taken from the
 * shared list in Constantes.arrPrinterPrinolia, and then prints through AsyncTaskPrinter. Progress
 * is reported as status codes on observablePrint: 1 start, 2 default printer already known, 3
 * choosing from a scan, 4 none found, 5 paired, 6 scan stored the found printers, 7 found in the
 * shared list.
 */
public class PrinoliaPrinter {

    private final Context mContext;
    /**
     * Only qrcodeNota starts as an empty string. The other strings stay null unless a constructor
     * sets them, and observerPrint passes them to AsyncTaskPrinter as they are.
     */
    private String text, qrCode, mac, texto_delivery, codigosVendaItem, macImpressoraSelecionada, qrcodeNota = "";
    /**
     * fonte_delivery2 stays 0 unless a constructor takes it, and observerPrint forwards it only
     * when it is above 0.
     */
    private float fonte_delivery = 0, fonte_delivery2 = 0;
    /**
     * impressora_default selects the mode. True reuses or pairs one configured printer and writes
     * it into Constantes. False matches mac against Constantes.arrPrinterPrinolia.
     * marcarComoImpresso stays false unless a pairing constructor sets it.
     */
    private boolean gerarLogo, impressora_default, destaque_delivery, marcarComoImpresso;
    private final ObservablePrint observablePrint;
    /**
     * Created only in default mode by findPrinterPrinolia and null otherwise, which the async task
     * checks before touching it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Resolved printer. In default mode a non-null value given to the constructor lets
     * isPrinterFoundPrinolia skip the scan.
     */
    private Printer printerPrinolia;

    // construtor padrão
    public PrinoliaPrinter(Context _mContext, String text, boolean _gerarLogo, String qrCode,
                           Printer printerPrinolia, boolean isPrinterDefault, String printerMac,
                           boolean destaque_delivery, String impressora_texto_delivery,
                           float impressora_fonte_delivery) {
        this.mContext = _mContext;
        this.text = text;
        this.gerarLogo = _gerarLogo;
        this.qrCode = qrCode;
        this.printerPrinolia = printerPrinolia;
        this.impressora_default = isPrinterDefault;
        this.mac = printerMac;
        this.destaque_delivery = destaque_delivery;
        this.texto_delivery = impressora_texto_delivery;
        this.fonte_delivery = impressora_fonte_delivery;
        this.observablePrint = new ObservablePrint();
        // imprimir 1 lets observerPrint start the print job once default mode reports status 2 or
        // 5. No status is set here, so nothing runs until impressaoPrinolia is called.
        this.observablePrint.setImprimir(1);
        // observerPrint is a field initializer, and instance initializers run before any
        // constructor body, so it is already non-null here even though it is declared further
        // down.
        this.observablePrint.addObserver(this.observerPrint);
    }
    // construtor padrão
    public PrinoliaPrinter(Context _mContext, String text, boolean _gerarLogo, String qrCode,
                           Printer printerPrinolia, boolean isPrinterDefault, String printerMac,
                           boolean destaque_delivery, String impressora_texto_delivery,
                           float impressora_fonte_delivery, float impressora_fonte_delivery2) {
        this.mContext = _mContext;
        this.text = text;
        this.gerarLogo = _gerarLogo;
        this.qrCode = qrCode;
        this.printerPrinolia = printerPrinolia;
        this.impressora_default = isPrinterDefault;
        this.mac = printerMac;
        this.destaque_delivery = destaque_delivery;
        this.texto_delivery = impressora_texto_delivery;
        this.fonte_delivery = impressora_fonte_delivery;
        // The only difference from the previous constructor is this second delivery font size,
        // which reaches AsyncTaskPrinter only when it is above 0.
        this.fonte_delivery2 = impressora_fonte_delivery2;
        this.observablePrint = new ObservablePrint();
        this.observablePrint.setImprimir(1);
        this.observablePrint.addObserver(this.observerPrint);
    }
    // Construtor usado para emitir pareamento (marcando como impresso)
    public PrinoliaPrinter(Context _mContext, String text, boolean isPrinterDefault, String printerMac,
                           boolean destaque_delivery, String impressora_texto_delivery,
                           float impressora_fonte_delivery, boolean marcarComoImpresso,
                           String codigosVendaItem) {
        this.mContext = _mContext;
        this.text = text;
        this.gerarLogo = false;
        this.qrCode = null;
        // No Printer is accepted here, so in default mode isPrinterFoundPrinolia always falls
        // through to a network scan.
        this.printerPrinolia = null;
        this.impressora_default = isPrinterDefault;
        this.mac = printerMac;
        this.destaque_delivery = destaque_delivery;
        this.texto_delivery = impressora_texto_delivery;
        this.fonte_delivery = impressora_fonte_delivery;
        this.marcarComoImpresso = marcarComoImpresso;
        this.codigosVendaItem = codigosVendaItem;

        this.observablePrint = new ObservablePrint();
        // imprimir 0: in default mode observerPrint only records the printer in Constantes and
        // does not print. The list-mode branch for statuses 6 and 7 does not read this flag.
        this.observablePrint.setImprimir(0);
        this.observablePrint.addObserver(this.observerPrint);
        // Status 0 matches no branch in observerPrint, so this leads to no pairing or printing.
        this.observablePrint.setValue(0);
        System.out.println("[IMPRESSORA PRINOLIA REDE] => solicitou pareamento.");
    }
    // Construtor usado para emitir pareamento (marcando como impresso)
    public PrinoliaPrinter(Context _mContext, String text, boolean isPrinterDefault, String printerMac,
                           boolean destaque_delivery, String impressora_texto_delivery,
                           float impressora_fonte_delivery, boolean marcarComoImpresso,
                           String codigosVendaItem, float impressora_fonte_delivery2) {
        this.mContext = _mContext;
        this.text = text;
        this.gerarLogo = false;
        this.qrCode = null;
        this.printerPrinolia = null;
        this.impressora_default = isPrinterDefault;
        this.mac = printerMac;
        this.destaque_delivery = destaque_delivery;
        this.texto_delivery = impressora_texto_delivery;
        this.fonte_delivery = impressora_fonte_delivery;
        this.fonte_delivery2 = impressora_fonte_delivery2;
        this.marcarComoImpresso = marcarComoImpresso;
        this.codigosVendaItem = codigosVendaItem;

        this.observablePrint = new ObservablePrint();
        this.observablePrint.setImprimir(0);
        this.observablePrint.addObserver(this.observerPrint);
        this.observablePrint.setValue(0);
        System.out.println("[IMPRESSORA PRINOLIA REDE] => solicitou pareamento.");
    }
    // Construtor usado para emitir pareamento (marcando como impresso)
    public PrinoliaPrinter(Context _mContext, String text, boolean isPrinterDefault, String printerMac,
                           boolean destaque_delivery, String impressora_texto_delivery,
                           float impressora_fonte_delivery, boolean marcarComoImpresso,
                           String codigosVendaItem, float impressora_fonte_delivery2,
                           String _qrcodeNota) {
        this.mContext = _mContext;
        this.text = text;
        this.gerarLogo = false;
        this.qrCode = null;
        this.printerPrinolia = null;
        this.impressora_default = isPrinterDefault;
        this.mac = printerMac;
        this.destaque_delivery = destaque_delivery;
        this.texto_delivery = impressora_texto_delivery;
        this.fonte_delivery = impressora_fonte_delivery;
        this.fonte_delivery2 = impressora_fonte_delivery2;
        this.marcarComoImpresso = marcarComoImpresso;
        this.codigosVendaItem = codigosVendaItem;
        // The only constructor that sets qrcodeNota. The others leave the empty string from the
        // field declaration.
        this.qrcodeNota = _qrcodeNota;

        this.observablePrint = new ObservablePrint();
        this.observablePrint.setImprimir(0);
        this.observablePrint.addObserver(this.observerPrint);
        this.observablePrint.setValue(0);
        System.out.println("[IMPRESSORA PRINOLIA REDE] => solicitou pareamento.");
    }

    public void impressaoPrinolia(){
        // Status 1, like 0, has no branch in observerPrint. The real work starts in
        // isPrinterFoundPrinolia.
        this.observablePrint.setValue(1);
        System.out.println("[IMPRESSORA PRINOLIA REDE] => verificando impressora na rede.");
        // verifica se impressora esta na rede
        isPrinterFoundPrinolia();
        // This runs right after the search is started, not after it ends, because
        // findPrinterPrinolia returns before its background scan completes.
        System.gc();
    }

    private void isPrinterFoundPrinolia()  {
        // Default mode: a Printer already given to the constructor is used as is, with status 2.
        // Only without one is the network scanned. In list mode with a null mac the method does
        // nothing and sets no status.
        if(this.impressora_default){
            if(this.printerPrinolia != null){
                this.observablePrint.setValue(2);
                System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora detectada na rede.");
            }else
                // chama metodo para buscar a impressora
                findPrinterPrinolia();
        }else{
            // se o mac for dado
            if(this.mac != null){
                // se lista está preenchida
                if(Constantes.arrPrinterPrinolia != null && Constantes.arrPrinterPrinolia.size() > 0){
                    // verifica se ja não possui a impressora associada
                    for (ImpressoraPrinolia impressoraPrinolia: Constantes.arrPrinterPrinolia) {
                        // The first entry whose MAC equals mac exactly, including case and spaces,
                        // is taken. Null entries and entries without a MAC are skipped.
                        if(impressoraPrinolia != null && impressoraPrinolia.getMac() != null && this.mac.equals(impressoraPrinolia.getMac())){
                            this.printerPrinolia = impressoraPrinolia.getPrinter();
                            break;
                        }
                    }
                    // se impressora encontrada
                    if(this.printerPrinolia != null){
                        // impressora encontrada na lista
                        this.observablePrint.setValue(7);
                        // The test is on the field, so in this mode a Printer passed to the
                        // constructor also yields status 7 even when no list entry matched.
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora não associada, encontrada.");
                        System.gc();
                    }else{
                        // impressora fora da lista: refaz a lista com uma nova busca
                        Constantes.arrPrinterPrinolia = new ArrayList<>();
                        // The list is replaced before scanning because
                        // showDialogSelectPrinterPrinolia only appends to it when it is non-null.
                        // This way it holds exactly the printers of the new scan rather than stale
                        // entries.
                        findPrinterPrinolia();
                    }
                }else{
                    // A null or empty list is also replaced by a fresh one, so the scan results
                    // have somewhere to be stored.
                    Constantes.arrPrinterPrinolia = new ArrayList<>();
                    // chama metodo para buscar a impressora
                    findPrinterPrinolia();
                }
            }
        }
    }

    /**
     * Scans off the main thread and continues in showDialogSelectPrinterPrinolia or in the
     * not-found dialog. It returns at once, so nothing is resolved yet when it returns.
     */
    private void findPrinterPrinolia()  {
        // exibe mensagem de busca de impressoras
        if(this.impressora_default)
            progressDialog = ProgressDialog.show(this.mContext,"","Buscando impressoras na rede.");

        // The anonymous task reads and writes this instance's fields, so the resolved printer and
        // the statuses land on this object when the scan finishes.
        AsyncTask<Void, Void, List<NetworkPrinterInfo>> task = new AsyncTask<Void, Void, List<NetworkPrinterInfo>>() {
            @Override
            protected void onPreExecute() {
                try {
                    // progressDialog exists only in default mode. List mode scans without visible
                    // progress.
                    if(progressDialog != null){
                        // progresso indeterminado e não cancelável
                        progressDialog.setIndeterminate(true);
                        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                        progressDialog.setCancelable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected List<NetworkPrinterInfo> doInBackground(Void... params) {
                // find all printers on network
                SearchPrinter searchPrinters = new SearchPrinter(mContext);
                // findAll runs on the background thread, and its list is handed to onPostExecute
                // on the main thread.
                return searchPrinters.findAll();
            }
            @Override
            protected void onPostExecute(List<NetworkPrinterInfo> listPrinters) {
                // Any exception here, including a null list from findAll, is only logged. No later
                // status is set and nothing is printed.
                try {
                    // fecha dialog
                    if(progressDialog != null){
                        // Dismissed before branching, so it never stays over the selection dialog
                        // or the not-found dialog.
                        progressDialog.dismiss();
                    }
                    // se encontrou alguma impressora
                    if(listPrinters.size() > 0){
                        // find printer on network
                        observablePrint.setValue(3);
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => selecione a impressora na rede.");
                        // Status 3 has no branch in observerPrint and only marks the selection
                        // step.
                        showDialogSelectPrinterPrinolia(listPrinters);
                    } else {
                        // onPostExecute already runs on the main thread, where runOnUiThread runs
                        // its action at once, so this dialog is built before status 4 is set.
                        // Status 4 has no branch in observerPrint either.
                        showDialogPrinterNotFoundPrinolia();
                        observablePrint.setValue(4);
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora(s) não encontrada(s) na rede.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Default mode takes the result whose MAC equals the configured mac, or else shows a list for
     * the user. List mode wraps every result in a Printer, appends it to
     * Constantes.arrPrinterPrinolia and reports status 6.
     */
    private void showDialogSelectPrinterPrinolia(List<NetworkPrinterInfo> listPrinters) {

        // cria dialogbuilderbematech
        DialogBuilderPrinolia builder = new DialogBuilderPrinolia(this.mContext);
        // lista de impressora encontradas
        List<String> listNamePrinters = new ArrayList<>();
        // itera sobre impressoras encontradas
        NetworkPrinterInfo networkPrinterInfo;
        String[] strSplit;
        // This local mac shadows the field, so comparisons with the configured value must use
        // this.mac.
        String mac;
        for (int i = 0; i < listPrinters.size(); i++) {
            // current printer
            networkPrinterInfo = listPrinters.get(i);
            // se printer válida
            if (networkPrinterInfo != null) {
                // Relies on toString giving at least seven space-separated tokens, with the model
                // name at index 0 and the MAC at index 6. Fewer tokens throw outside the inner
                // try, which ends the whole loop in onPostExecute's catch.
                strSplit = networkPrinterInfo.toString().split(" ");
                // Token 0 goes on its own line and tokens 1 to 6 go below it. The click handler
                // splits this label again on single spaces: "A \nB C D E F G" gives A, \nB, C, D,
                // E, F, G. Indices 0, 2, 4 and 6 therefore still match the scan tokens, and only
                // index 1 carries the newline.
                listNamePrinters.add(strSplit[0] + " \n" + strSplit[1] + " " + strSplit[2] + " " + strSplit[3] + " " + strSplit[4] + " " + strSplit[5] + " " + strSplit[6]);
                // mac da impressora
                mac = strSplit[6];
                // se é impressora default e o mac configurado é o da impressora encontrada
                if (this.impressora_default && mac != null && (this.mac != null && !this.mac.trim().equals("")) && this.mac.equals(mac)) {
                    // recupera objeto printer para addicionar na impressora bemtech
                    this.printerPrinolia = new Printer(mContext, networkPrinterInfo);
                }else
                    // se não é impressora padrão (modo de provisionamento)
                    if(!this.impressora_default && mac != null && Constantes.arrPrinterPrinolia != null){
                        // Every result gets its own Printer, even when it is not the target, so
                        // the list mirrors the whole scan. A failure for one printer is logged and
                        // the loop moves on to the next.
                        try {
                            Printer printer = new Printer(this.mContext, networkPrinterInfo);
                            ImpressoraPrinolia impressoraPrinolia = new ImpressoraPrinolia();
                            impressoraPrinolia.setMac(mac);
                            impressoraPrinolia.setPrinter(printer);
                            Constantes.arrPrinterPrinolia.add(impressoraPrinolia);
                            // se o mac da impressora encontrada for igual da impressora a ser pareada
                            if(this.mac != null && this.mac.equals(mac)){
                                // The loop does not stop at a hit, so with duplicate MACs the last
                                // matching result is kept, in this branch and in the default one.
                                this.printerPrinolia = printer;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }

        //  impressora encontrada (e associada)
        if (this.impressora_default && this.mac != null && this.printerPrinolia != null) {
            // Reached only when the configured MAC appeared in the scan. This MAC is what
            // observerPrint saves for status 5.
            this.macImpressoraSelecionada = this.mac;
            // impressora pareada
            this.observablePrint.setValue(5);
            System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora pareada.");
            System.gc();
            return;
        }else
            // impressora em modo de provisionamento
            if(!this.impressora_default){
                // impressoras associadas
                this.observablePrint.setValue(6);
                // List mode reports 6 whether or not mac was among the results. observerPrint then
                // prints only if printerPrinolia ended up set.
                System.out.println("[IMPRESSORA PRINOLIA REDE] => impressoras associadas.");
                System.gc();
                return;
            }
        // titulo, view
        builder.list(R.string.dialog_select_printer_title,
                listNamePrinters,
                (parent, clickedView, position, id) -> {
                    // Runs on a tap in the list. The list appears only when default mode found no
                    // result matching a non-null, non-blank configured MAC. Indices 0, 2, 4 and 6
                    // of the re-split label rebuild a NetworkPrinterInfo, with index 4 parsed as
                    // an int. A parse failure is logged and leaves neither a printer nor a status.
                    try {
                        builder.dismiss();
                        // obtem o nome da impressora selecionada e cria um objeto do tipo networkPrinterInfo
                        final String name_printer = (String) parent.getItemAtPosition(position);
                        // obtem info da impressora
                        String[] strSplitPrinter = name_printer.split(" ");
                        // cria networkprinterinfo
                        NetworkPrinterInfo printer = new NetworkPrinterInfo(PrinterModel.getModelFromName(strSplitPrinter[0]),
                                strSplitPrinter[2],
                                Integer.parseInt(strSplitPrinter[4]),
                                strSplitPrinter[6]);
                        // seta a impressora como selecionada
                        this.macImpressoraSelecionada = strSplitPrinter[6];
                        // recupera objeto printer para addicionar na impressora bemtech
                        this.printerPrinolia = new Printer(mContext, printer);
                        // impressora encontrada
                        this.observablePrint.setValue(5);
                        System.out.println("[IMPRESSORA PRINOLIA REDE] => impressora pareada.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }).show();
    }

    // Exibe dialog de  impressora não encontrada
    private void showDialogPrinterNotFoundPrinolia() {
        try {
            // Needs an Activity context: any other Context fails the cast, the exception is logged
            // and no dialog appears. Nothing is shown when the Activity is finishing.
            if (this.mContext != null && !((Activity) this.mContext).isFinishing())
                try {
                    ((Activity) this.mContext).runOnUiThread(()-> {
                        try {
                            // cria e exibe o dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
                            // Not cancelable, so only the OK button closes it. The dialog only
                            // informs and offers no retry.
                            builder.setTitle(R.string.dialog_printer_not_found_title)
                                    .setMessage(R.string.dialog_printer_not_found_text)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.dialog_button_ok, (dialog, id) -> {
                                        dialog.cancel();
                                        System.gc();
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.gc();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Statuses 2 and 5 mean default-mode success: the printer becomes the global one in
     * Constantes. Statuses 6 and 7 mean list-mode success. Any other value is only logged.
     */
    private final Observer observerPrint = (o, arg) -> {
        try {
            ObservablePrint observablePrint = (ObservablePrint) o;
            if(observablePrint != null){
                int value = observablePrint.getValue(), imprimir = observablePrint.getImprimir();

                System.out.println("[IMPRESSORA PRINOLIA REDE] => status impressão: " + value);

                // impressora detectada (2) ou pareada (5)
                if(value == 2 || value == 5){
                    if(this.impressora_default){
                        // seta variáveis globais com a impressora
                        Constantes.impressora_utilizada = 1;
                        Constantes.printerPrinoliaRede = this.printerPrinolia;
                        Constantes.flagImpressaoVirtual = 0;
                        // Only 5, a fresh pairing, stores the selected MAC and calls
                        // salvarTXTConfiguracoes. Status 2 reuses a printer that was passed in, so
                        // there is no new MAC to save.
                        if(value == 5){
                            Constantes.macImpressora = this.macImpressoraSelecionada;
                            FuncoesGlobal.salvarTXTConfiguracoes();
                        }
                    }
                    // Only this default-mode branch reads imprimir. The pairing constructors set
                    // it to 0, so for them the printer is recorded but nothing is printed.
                    if(imprimir == 1){
                        FuncoesGlobal.imprimindo = true;
                        // Values at or below 0 are sent as 0. For example, a fonte_delivery2 of 12
                        // goes through as 12, while -3, or the field's default of 0, goes through
                        // as 0.
                        if(this.fonte_delivery2 > 0)
                            new AsyncTaskPrinter(this.text,
                                    this.qrCode,
                                    this.gerarLogo,
                                    this.printerPrinolia,
                                    this.destaque_delivery,
                                    this.texto_delivery,
                                    this.fonte_delivery,
                                    this.marcarComoImpresso,
                                    this.codigosVendaItem,
                                    this.fonte_delivery2,
                                    this.qrcodeNota).execute();
                        else
                            new AsyncTaskPrinter(this.text,
                                    this.qrCode,
                                    this.gerarLogo,
                                    this.printerPrinolia,
                                    this.destaque_delivery,
                                    this.texto_delivery,
                                    this.fonte_delivery,
                                    this.marcarComoImpresso,
                                    this.codigosVendaItem,
                                    0,
                                    this.qrcodeNota).execute();
                    }
                }else{
                    // List mode prints on 6 or 7 without checking imprimir. If the scan did not
                    // contain mac and no Printer was passed to the constructor, printerPrinolia
                    // stays null and status 6 ends with neither a print nor a message.
                    if(!this.impressora_default && (value == 6 || value == 7)){
                        try{
                            if(this.printerPrinolia != null){

                                // Set just before the job starts, here and in the default branch.
                                // This class never clears it.
                                FuncoesGlobal.imprimindo = true;
                                if(this.fonte_delivery2 > 0)
                                    new AsyncTaskPrinter(this.text,
                                            this.qrCode,
                                            this.gerarLogo,
                                            this.printerPrinolia,
                                            this.destaque_delivery,
                                            this.texto_delivery,
                                            this.fonte_delivery,
                                            this.marcarComoImpresso,
                                            this.codigosVendaItem,
                                            this.fonte_delivery2,
                                            this.qrcodeNota).execute();
                                else
                                    new AsyncTaskPrinter(this.text,
                                            this.qrCode,
                                            this.gerarLogo,
                                            this.printerPrinolia,
                                            this.destaque_delivery,
                                            this.texto_delivery,
                                            this.fonte_delivery,
                                            this.marcarComoImpresso,
                                            this.codigosVendaItem,
                                            0,
                                            this.qrcodeNota).execute();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    };
}
