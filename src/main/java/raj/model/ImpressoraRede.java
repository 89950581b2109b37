/*
 * Describes a network printer by model, MAC and two numeric codes. Values come in through either
 * constructor or through the setters, and the getters read them back.
 */
package raj.model;

public class ImpressoraRede {

    private String modelo;
    private String mac;
    private int codigoEquipamento;
    private int codigoLocalImpressao;

    /**
     * Leaves modelo and mac null and both codes 0.
     */
    public ImpressoraRede(){}

    /**
     * Stores every argument as given, including null for modelo or mac.
     */
    public ImpressoraRede(String modelo, String mac, int codigoEq, int codigoLocalImp){
        this.modelo = modelo;
        this.mac = mac;
        this.codigoEquipamento = codigoEq;
        this.codigoLocalImpressao = codigoLocalImp;
    }

    public String getModelo() {
        return modelo;
    }

    public String getMac() {
        return mac;
    }

    public int getcodigoEquipamento() {
        return codigoEquipamento;
    }

    public int getcodigoLocalImpressao() {
        return codigoLocalImpressao;
    }

    /**
     * A null argument is ignored here, so once a model is set this setter cannot clear it back to
     * null; setMac behaves the same way.
     */
    public void setModelo(String modelo) {
        if(modelo != null){
            this.modelo = modelo;
        }
    }

    public void setMac(String mac) {
        if(mac != null){
            this.mac = mac;
        }
    }

    public void setCodigoEquipamento(int codigoEquipamento) {
        this.codigoEquipamento = codigoEquipamento;
    }

    public void setcodigoLocalImpressao(int codigoLocalImpressao) {
        this.codigoLocalImpressao = codigoLocalImpressao;
    }

    /**
     * Only model and MAC appear in the text; the two codes are left out.
     */
    @Override
    public String toString(){
        return "ImpressoraRede{modelo: " + this.modelo + ", mac: " + this.mac + "}";
    }

}
