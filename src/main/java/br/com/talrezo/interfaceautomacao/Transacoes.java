/*
 * Implements Transacao by starting SenderActivity with Serializable extras in a Bundle.
 * realizaTransacao sends the input and the automation data, then waits for the activity to publish
 * a result, while confirmaTransacao and resolvePendencia only start the activity and return. All
 * state lives in static fields shared by the single instance, so obtemInstancia must be called
 * with a Context before any other method.
 */
package br.com.talrezo.interfaceautomacao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

public class Transacoes implements Transacao {
    /**
     * Created eagerly when the class loads; obtemInstancia always returns this same object.
     */
    private static final Transacoes INSTANCIA = new Transacoes();
    private static DadosAutomacao mDadosAutomacao = null;
    private static SaidaTransacao mSaidaTransacao = null;
    private static Context mContext = null;

    private Transacoes() {
    }

    /**
     * Each call overwrites the shared static data and context, so a later call with another
     * Context changes what every holder of the instance uses.
     */
    public static Transacoes obtemInstancia(DadosAutomacao dados, Context context) {
        mDadosAutomacao = dados;
        mContext = context;
        return INSTANCIA;
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until SenderActivity reports output. The
     * loop ends when saidaDisponivel returns true, or returns null when the thread is interrupted.
     * Calling this on the main thread stalls the thread that activity needs to run.
     */
    public SaidaTransacao realizaTransacao(EntradaTransacao dados) throws TerminalNaoConfiguradoExcecao, QuedaConexaoTerminalExcecao, AplicacaoNaoInstaladaExcecao {
        Intent i = new Intent(mContext, SenderActivity.class);
        Bundle b = new Bundle();
        // Each value goes under a fixed string key; the started activity finds the value by that
        // name.
        b.putSerializable("EntradaTransacao", dados);
        b.putSerializable("DadosAutomacao", mDadosAutomacao);
        i.putExtras(b);
        i.addFlags(268435456);
        mContext.startActivity(i);
        // Wait until SenderActivity has published the transaction result
        while (!SenderActivity.saidaDisponivel()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // Read only after saidaDisponivel returns true; the same result is also kept in the static
        // field mSaidaTransacao.
        SaidaTransacao obtemDadosTransacao = SenderActivity.obtemDadosTransacao();
        mSaidaTransacao = obtemDadosTransacao;
        return obtemDadosTransacao;
    }

    /**
     * Starts the activity with only the confirmation and returns at once, without waiting for a
     * reply.
     */
    public void confirmaTransacao(Confirmacao dadosConfirmacao) {
        Intent i = new Intent(mContext, SenderActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("Confirmacao", dadosConfirmacao);
        i.putExtras(b);
        i.addFlags(268435456);
        mContext.startActivity(i);
    }

    public void resolvePendencia(TransacaoPendenteDados dadosPedentes, Confirmacao dadosConfirmacao) {
        Intent i = new Intent(mContext, SenderActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("DadosPendentes", dadosPedentes);
        b.putSerializable("Confirmacao", dadosConfirmacao);
        i.putExtras(b);
        i.addFlags(268435456);
        mContext.startActivity(i);
    }

    /**
     * The library version comes from the lib_version string resource; installed packages whose
     * name contains "clientepaygoweb" are mapped from app label to versionName, a later package
     * with the same label replacing an earlier one, and a package that cannot be looked up is
     * skipped.
     */
    public Versoes obtemVersoes() {
        Versoes versoes = new Versoes();
        versoes.informaVersaoBiblioteca(mContext.getResources().getString(R.string.lib_version));
        PackageManager packageManager = mContext.getPackageManager();
        HashMap<String, String> informacoesProvedores = new HashMap<>();
        for (PackageInfo packageSearch : packageManager.getInstalledPackages(128)) {
            if (packageSearch.packageName.contains("clientepaygoweb") && packageSearch.packageName != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageSearch.packageName, 0);
                    String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageSearch.packageName, 0));
                    String appVer = packageInfo.versionName;
                    informacoesProvedores.put(appName, appVer);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        versoes.informaVersaoApk(informacoesProvedores);
        return versoes;
    }
}
