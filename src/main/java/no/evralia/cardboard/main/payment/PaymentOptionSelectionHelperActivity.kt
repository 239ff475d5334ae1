package no.evralia.cardboard.main.payment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade
import no.evralia.parko.varberg.R

/**
 * Picks the payment option for a purchase and returns it as the result: none for a free purchase,
 * the only registered option at once, or the one the user picks among several. With none
 * registered while payment is required, or when they can't be fetched, it says so and cancels.
 */
class PaymentOptionSelectionHelperActivity : AppCompatActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to required, so an intent without the extra still fetches. Returning here means
        // no fetch runs.
        if (!intent.getBooleanExtra(EXTRA_PAYMENT_REQUIRED, true)) return finishWithOption(null)
        // Fetched on the io scheduler and handled back on the main thread, where toasts and
        // dialogs must run.
        disposable = Single.fromCallable { PaymentOptionSelectionFacade(PaymentOptionsFacade(this)).getPaymentOptions() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ options -> choose(options) }, { error ->
                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                    // Finishing without setResult reports RESULT_CANCELED to the caller.
                    finish()
                })
    }

    private fun choose(options: List<PaymentOption>) {
        // 0 cancels, 1 returns at once, and several ask. Back or a tap outside the list cancels
        // with no result.
        when (options.size) {
            0 -> {
                Toast.makeText(this, R.string.payment_option_missing, Toast.LENGTH_LONG).show()
                finish()
            }
            1 -> finishWithOption(options[0])
            else -> AlertDialog.Builder(this)
                    .setTitle(R.string.payment_option_select)
                    .setItems(options.map { it.name }.toTypedArray()) { _, which -> finishWithOption(options[which]) }
                    .setOnCancelListener { finish() }
                    .show()
        }
    }

    private fun finishWithOption(paymentOption: PaymentOption?) {
        setResult(RESULT_OK, PaymentOptionBundleManager.createResultIntent(paymentOption))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops a pending fetch, so its result never reaches a destroyed activity.
        disposable?.dispose()
    }

    companion object {
        private const val EXTRA_PAYMENT_REQUIRED = "EXTRA_PAYMENT_REQUIRED"

        fun createLaunchIntent(context: Context, paymentRequired: Boolean): Intent =
            Intent(context, PaymentOptionSelectionHelperActivity::class.java).putExtra(EXTRA_PAYMENT_REQUIRED, paymentRequired)
    }
}
