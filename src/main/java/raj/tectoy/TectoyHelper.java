package raj.tectoy;

import br.com.itfast.tectoy.Dispositivo;
import br.com.itfast.tectoy.TecToy;

import raj.controller.Constantes;

/**
 * Thin wrapper around a shared TecToy instance. Every call catches and logs its own errors instead
 * of throwing.
 */
public class TectoyHelper {
	public static TecToy tecToy;

	/**
	 * Inicializa o TecToy conforme o equipamento configurado.
	 */
	public TectoyHelper() {
		// previne de iniciar varias vezes
		if (Constantes.flag_equipamento_tectoy == 1 && tecToy == null) {
			// The flag picks the device: 1 is D2_MINI and 2 is T2S. Any other value leaves tecToy
			// null. Changing the flag after creation does not switch devices.
			tecToy = new TecToy(Dispositivo.D2_MINI, Constantes.getCtxAtual());
		}else if(Constantes.flag_equipamento_tectoy == 2 && tecToy == null){
			tecToy = new TecToy(Dispositivo.T2S, Constantes.getCtxAtual());
		}
	}

	/**
	 * Imprime imagem em PDV Tectoy.
	 * 
	 * @param file
	 *            Imagem a ser impressa.
	 * @param acabamento
	 *            Usar espaçamento automático posterior a impressão.
	 * @return Retorna false em caso de erro.
	 */
	public boolean imprimirImagem(String file, boolean acabamento) {
		try {
			// If tecToy was never created, the NullPointerException is caught here and false is
			// returned.
			return tecToy.imprimirImagem(file, acabamento);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Imprimi um qrcode.
	 * 
	 * @param info
	 *            Informações a serem impressas.
	 * @param title
	 *            Título do Qrcode a ser impresso.
	 * @param qrSize
	 *            Tamanho do Qrcode.
	 */
	public void imprimirQrCode(String info, String title, Integer qrSize) {
		try {
			// Failures here and in the methods below are only logged, so the caller cannot tell a
			// print failed.
			tecToy.imprimirQrCode(info, title, qrSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Faz com que a impressão seja feita de acordo com o script passado.
	 * 
	 * @param valor
	 *            Deve conter todas as configurações de impressão.
	 */
	public void imprimir(String valor) {
		try {
			tecToy.imprimir(valor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aciona guilhotina (corte de papel).
	 */
	public void acionarGuilhotina() {
		try {
			tecToy.acionarGuilhotina();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Envia imagem em BMP para impressão.
	 * 
	 * @param value
	 *            Path local da imagem BMP.
	 */
	public void imprimirBMP(String value) {
		try {
			tecToy.imprimirBMP(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
