/*
 * Persists one transaction as "code:id" text in a private app file and reads it back into an
 * ActionResult. Each write replaces the file, so only the latest pair is kept. readFromFile parses
 * the first line; if anything fails, it returns a result carrying the no-transaction message
 * instead.
 */
package raj.pagseguro;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import rajtecnologia.pdv.R;

public class FileHelper {

  /**
   * MODE_PRIVATE overwrites any existing content; IO errors are only printed, so callers cannot
   * tell that a write failed.
   */
  private static void writeToFile(String data, Context context) {
    try {
      FileOutputStream fileout = context.openFileOutput("transactionInfo.txt", Context.MODE_PRIVATE);
      OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
      outputWriter.write(data);
      outputWriter.close();
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }

  public static ActionResult readFromFile(Context context) {
    String dados = "";
    ActionResult refundRequest;
    BufferedReader buffReader = null;
    try {
      FileInputStream inputfile = context.openFileInput("transactionInfo.txt");
      buffReader = new BufferedReader(new InputStreamReader(inputfile));
      dados = buffReader.readLine();
      refundRequest = new ActionResult();
      // For example, "ABC:123" gives code ABC and id 123, while "ABC" alone gives an empty id. An
      // empty file makes readLine return null, and the resulting exception is caught below.
      String[] dataArray = dados.split(":");
      refundRequest.setTransactionCode(dataArray[0]);
      refundRequest.setTransactionId(dataArray.length > 1 ? dataArray[1] : "");
    } catch (Exception e) {
      refundRequest = new ActionResult();
      refundRequest.setMessage(context.getString(R.string.no_transaction_to_refund));
    } finally {
      if (buffReader != null) {
        try {
          buffReader.close();
        } catch (IOException ignored) {
        }
      }
    }

    return refundRequest;
  }

  public static void writeToFile(String transactionCode, String transactionId, Context context) {
    final String initialData = transactionCode.concat(":").concat(transactionId);
    writeToFile(initialData, context);
  }
}
