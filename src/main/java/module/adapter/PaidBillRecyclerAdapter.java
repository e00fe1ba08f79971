/*
 * Lists paid bills, one row each, with the first payment's date and transaction reference, the
 * bill name and number, and the paid amount rounded to two decimals. Two links per row download a
 * PDF: the bill's invoice file or the first payment's receipt file. Each file comes from
 * ServerHelper.DOCUMENT_BASE_PATH and goes into AppUtility.documentPath. A click stores the URL
 * and name in adapter fields and passes them to a new StartDocumentDownload task. That task shows
 * a progress dialog, streams the file on a background thread and reports the outcome with a toast.
 */
package module.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import module.bin.BillPayment.BillPaymentData;
import module.bin.BillPayment.Payment;
import module.blu.AppUtility;
import module.permission.PermissionUtility;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class PaidBillRecyclerAdapter extends RecyclerView.Adapter<PaidBillRecyclerAdapter.ViewHolder> {

    /**
     * The progress dialog built in StartDocumentDownload is shown on this Activity, and the
     * permission check receives it as well.
     */
    private Activity context;
    private List<BillPaymentData> billPaymentData;

    /**
     * Set by the latest click and handed to the task as parameters; the task itself reads only its
     * parameters.
     */
    private String documentName;
    private String documentURL;

    public PaidBillRecyclerAdapter(Activity context, List<BillPaymentData> billPaymentData) {
        this.context = context;
        this.billPaymentData = billPaymentData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.paid_bill_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final BillPaymentData data = billPaymentData.get(position);
        final List<Payment> payments = data.payments;

        // Each entry needs at least one payment, because the date and reference come from
        // payments.get(0). bill_data must also be non-null.
        viewHolder.tvDate.setText(payments.get(0).date);
        viewHolder.tvName.setText(data.bill_data.name);
        viewHolder.tvBillno.setText(data.bill_no);
        viewHolder.tvAmount.setText(getFormattedAmount(data.paid_amount));
        viewHolder.tvRefno.setText(payments.get(0).mmp_txn);

        // The entry is looked up again at click time through getAdapterPosition, so the click
        // follows the row if items have moved since binding. Any exception from the lookup or the
        // download start is caught and printed.
        viewHolder.tvDownloadInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    documentURL = ServerHelper.DOCUMENT_BASE_PATH + billPaymentData.get(viewHolder.getAdapterPosition()).bill_file;
                    documentName = billPaymentData.get(viewHolder.getAdapterPosition()).bill_data.name;
                    // The download starts only when the permission check returns true and the URL
                    // isn't blank; otherwise the click does nothing. The invoice is saved as
                    // "<bill name>.pdf".
                    if (PermissionUtility.checkWriteStoragePermission(context) && documentURL.trim().length() > 0) {
                        new StartDocumentDownload().execute(documentURL, documentName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewHolder.tvDownloadReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The receipt URL comes from the payments list captured at bind time, while
                    // the name is read at the current position. " receipt file" is appended so the
                    // receipt, saved as "<name> receipt file.pdf", doesn't overwrite the same
                    // bill's invoice.
                    documentURL = ServerHelper.DOCUMENT_BASE_PATH + payments.get(0).receipt_file;
                    documentName = billPaymentData.get(viewHolder.getAdapterPosition()).bill_data.name;
                    documentName = documentName.concat(" receipt file");
                    if (PermissionUtility.checkWriteStoragePermission(context) && documentURL.trim().length() > 0) {
                        new StartDocumentDownload().execute(documentURL, documentName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        LogUtil.debug("getItemCount in paidAdapter "+billPaymentData.size());
        return billPaymentData.size()>0 ? billPaymentData.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView tvDate;
        TextView tvName, tvBillno, tvAmount, tvRefno;
        TextView tvDownloadInvoice, tvDownloadReceipt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvBillno = itemView.findViewById(R.id.tv_billno);
            tvRefno = itemView.findViewById(R.id.tv_refno);
            tvDownloadInvoice = itemView.findViewById(R.id.tv_download_invoice);
            tvDownloadReceipt = itemView.findViewById(R.id.tv_download_receipt);
        }
    }

    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amount) {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        amount = Double.parseDouble(df.format(amount));
        return String.format(Locale.US, "%.2f", amount);
    }

    @SuppressLint("StaticFieldLeak")
    private class StartDocumentDownload extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;
        File documentFile;

        @Override
        protected void onPreExecute() {
            // Back and outside touches can't cancel it, so it stays until onPostExecute dismisses
            // it. The 0 to 100 range matches the percentage published below.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Document");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                String documentName = params[1];

                // This connection supplies only the content length; the bytes are read through
                // url.openStream(), which opens a separate connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                // get file length
                int file_length = connection.getContentLength();
                // input stream to read file
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream to write file
                File directory = new File(AppUtility.documentPath);
                if (!directory.exists())
                    directory.mkdirs();
                // The name gets ".pdf" appended, and an existing file with that name is
                // overwritten.
                documentFile = new File(directory, documentName + ".pdf");
                // Canonical paths resolve ".." and links, so a name such as "../x" that lands
                // outside the directory is refused. In that case documentFile is cleared, the
                // input is closed and false is returned, which onPostExecute reports as "Server
                // error".
                if (!documentFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    documentFile = null;
                    input.close();
                    return false;
                }
                OutputStream output = new FileOutputStream(documentFile.getAbsolutePath());

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / file_length));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The success toast also requires the file to exist. A false result from any cause
            // shows the same "Server error" toast, and the dialog is dismissed in both cases.
            if (result) {
                if (documentFile != null && documentFile.exists()) {
                    Toast.makeText(context, "Document downloaded", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
