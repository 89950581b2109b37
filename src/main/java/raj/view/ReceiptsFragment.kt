/*
 * Shows one of two receipt copies, merchant or customer, as newline-joined text, lets the user
 * switch copies and prints the copy on screen. newInstance stores both line lists in the arguments
 * and sets the printer SDK and cancel callback on the instance. onCreateView reads the lists back,
 * renders the current copy and wires three buttons. A print renders the TextView into a bitmap,
 * sends it to the SDK from a background thread and shows a toast with the outcome.
 */
package raj.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import br.com.brinetra.data.v2.enums.PrintStatus
import br.com.brinetra.device.IPrinterSdk
import br.com.brinetra.device.callbacks.IPrintStatusCallback
import java.util.ArrayList
import kotlin.concurrent.thread
import raj.controller.Constantes
import raj.controller.FuncoesGlobal
import rajtecnologia.pdv.R

class ReceiptsFragment : Fragment() {
    /**
     * These fields are set only by newInstance and are not stored in the arguments. Build this
     * fragment through newInstance, or the first print or close throws
     * UninitializedPropertyAccessException. The view itself takes the fragment's own context, so a
     * fragment that the system recreates still opens.
     */
    private lateinit var context: Context
    private lateinit var receiptContent: TextView
    private lateinit var cancelCallback: ICancelCallback
    private lateinit var printerSdk: IPrinterSdk

    /**
     * Selects which list displayReceipt shows, and therefore which copy printReceipt captures. It
     * starts on the merchant copy.
     */
    private var showingMerchant = true
    private lateinit var receiptsMerchant: List<String>
    private lateinit var receiptsCustomer: List<String>
    internal lateinit var btnPrint: Button
    internal lateinit var btnToggleReceipt: Button
    internal lateinit var btnClose: Button

    public interface ICancelCallback{
        fun onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_receipts, container, false)
        val fonteCustomizada = ResourcesCompat.getFont(requireContext(), com.library.R.font.sharon_sans_regular)

        receiptContent = rootView.findViewById(R.id.receiptContent)
        receiptContent.typeface = fonteCustomizada
        btnPrint = rootView.findViewById<Button>(R.id.btnPrint)
        btnToggleReceipt = rootView.findViewById<Button>(R.id.btnToggleReceipt)
        btnClose = rootView.findViewById<Button>(R.id.btnClose)

        // A missing argument gives an empty list, which displays as empty text.
        receiptsMerchant = arguments?.getStringArrayList(ARG_RECEIPTS_MERCHANT)?: emptyList()
        receiptsCustomer = arguments?.getStringArrayList(ARG_RECEIPTS_CUSTOMER)?: emptyList()


        displayReceipt()

        btnPrint.setOnClickListener {
            (Constantes.getCtxAtual() as Activity).runOnUiThread {
                btnPrint.isEnabled = false
                btnToggleReceipt.isEnabled = false
                btnClose.isEnabled = false
            }
            printReceipt()
        }

        btnToggleReceipt.setOnClickListener {
            showingMerchant = !showingMerchant
            // The label names the copy a tap would switch to: while the merchant copy is showing,
            // it reads "Via Cliente".
            btnToggleReceipt.text = if (showingMerchant) "Via Cliente" else "Via Estabelecimento"
            displayReceipt()
        }

        btnClose.setOnClickListener {
            Log.d(TAG, "Printing canceled")
            cancelCallback.onCancel()
        }

        return rootView
    }

    private fun displayReceipt() {
        // Lines are joined with "\n", so ["A", "B"] shows as two lines, and an empty list clears
        // the text.
        receiptContent.text = if (showingMerchant) receiptsMerchant.joinToString("\n") else receiptsCustomer.joinToString("\n")
    }

    private fun printReceipt() {
        // The bitmap is drawn here, on the click's thread, from what the TextView currently shows,
        // so the printed copy is the one on screen. Only the SDK call runs on the new thread.
        val bitmap = getBitmapFromView(receiptContent)
        thread{

            printerSdk.print(bitmap, object : IPrintStatusCallback.Stub() {
                override fun finished(status: PrintStatus) {

                    (Constantes.getCtxAtual() as Activity).runOnUiThread {
                        btnPrint.isEnabled = true
                        btnToggleReceipt.isEnabled = true
                        btnClose.isEnabled = true
                    }
                    Log.d(TAG, "finished: $status")

                    // Only PrintStatus.Ok counts as success, and every other status shows the
                    // error toast.
                    if(status == PrintStatus.Ok)
                        FuncoesGlobal.showToast("Impressão realizada com sucesso")
                    else
                        FuncoesGlobal.showToast("Erro ao imprimir via")


                }
            })
        }

    }

    private fun getBitmapFromView(view: View): Bitmap {
        // This uses the view's laid-out width and height. If the view has not been laid out, the
        // zero size makes createBitmap throw IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    companion object {
        private const val ARG_RECEIPTS_MERCHANT = "receipts_merchant"
        private const val ARG_RECEIPTS_CUSTOMER = "receipts_customer"
        private const val ARG_PRINTER_SDK = "printer_sdk"


        val TAG = ReceiptsFragment::class.simpleName

        fun newInstance(context: Context, receiptsMerchant: List<String>, receiptsCustomer: List<String>, printerSdk: IPrinterSdk, cancelCallback: ICancelCallback): ReceiptsFragment {
            val fragment = ReceiptsFragment()

            val args = Bundle().apply {
                // The lists are copied into ArrayLists because Bundle.putStringArrayList takes
                // that type.
                putStringArrayList(ARG_RECEIPTS_MERCHANT, ArrayList(receiptsMerchant))
                putStringArrayList(ARG_RECEIPTS_CUSTOMER, ArrayList(receiptsCustomer))
            }

            fragment.apply {
                this.context = context
                this.arguments = args
                this.printerSdk = printerSdk
                this.cancelCallback = cancelCallback
            }

            return fragment
        }
    }
}
