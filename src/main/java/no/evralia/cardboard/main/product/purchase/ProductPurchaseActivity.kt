/*
 * Shows a purchase form for one product variant and turns a valid submission into an acquired
 * permit or parking. The variant's details are loaded on an io thread, either by the variant id
 * from a beacon event or by a path from the launch intent; the results fill the lateinit product,
 * variant and category fields, which must be set before configureViews reads them. configureViews
 * then builds the input-form fragment, adds the continue button and fetches payment options. A
 * valid submit opens payment option selection for a result, and that result starts acquirePermit,
 * whose outcome finishes the screen with a result intent. Start-date changes and a populated form
 * ask the view model for availability, which comes back through handleAvailability.
 */
package no.evralia.cardboard.main.product.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.glt.aquarius.utils.StringUtils
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import no.evralia.cardboard.beacon.BeaconNotificationManager
import no.evralia.cardboard.beacon.configureBeaconWelcomeMessage
import no.evralia.cardboard.beacon.domain.BeaconEvent
import no.evralia.cardboard.databinding.ProductPurchaseBinding
import no.evralia.cardboard.firebaseanalytics.AnalyticsTimestampStore
import no.evralia.cardboard.firebaseanalytics.FbAnalytics
import no.evralia.cardboard.input.InputForm
import no.evralia.cardboard.input.InputFormChangeListener
import no.evralia.cardboard.input.InputFormDefinition
import no.evralia.cardboard.input.InputFormFragment
import no.evralia.cardboard.input.InputFormHandler
import no.evralia.cardboard.input.field.ConsentFormDefinition
import no.evralia.cardboard.input.field.InputFieldDefinition
import no.evralia.cardboard.main.MainActivity
import no.evralia.cardboard.main.parking.Parking
import no.evralia.cardboard.main.parking.start.ParkingBundleManager
import no.evralia.cardboard.main.parking.start.price.CurrencyDecimalMode
import no.evralia.cardboard.main.parking.start.price.CurrencyFormatter
import no.evralia.cardboard.main.payment.PaymentOption
import no.evralia.cardboard.main.payment.PaymentOptionBundleManager
import no.evralia.cardboard.main.payment.PaymentOptionSelectionFacade
import no.evralia.cardboard.main.payment.PaymentOptionSelectionHelperActivity
import no.evralia.cardboard.main.payment.comm.PaymentOptionsFacade
import no.evralia.cardboard.main.product.Product
import no.evralia.cardboard.main.product.comm.ProductFacade
import no.evralia.cardboard.main.product.comm.ProductVariantFacade
import no.evralia.cardboard.main.product.permit.AcquiredPermit
import no.evralia.cardboard.main.product.permit.PermitBundleManager
import no.evralia.cardboard.main.product.permit.PermitProduct
import no.evralia.cardboard.main.product.permit.ProductVariant
import no.evralia.cardboard.permit.domain.Availability
import no.evralia.cardboard.permit.domain.PermitCategory
import no.evralia.cardboard.utils.Action
import no.evralia.cardboard.utils.applyFinishActivityTransitionSlidingOutFromLeft
import no.evralia.cardboard.utils.applyFinishActivityTransitionSlidingOutFromTop
import no.evralia.cardboard.utils.error.ErrorHandler
import no.evralia.cardboard.utils.messages.DialogFactory
import no.evralia.cardboard.view.action_button.ParkoFloatingActionButton
import no.evralia.cardboard.view.action_button.ParkoRoundedActionButton
import no.evralia.cardboard.view.datepicker.DatePickerListener
import no.evralia.parko.varberg.R

/**
 * Callbacks from the input-form fragment and its date picker drive the purchase flow. Every Rx
 * subscription observes on the main thread, so these fields are only touched from there.
 */
class ProductPurchaseActivity : AppCompatActivity(), InputFormHandler, DatePickerListener, InputFormChangeListener {
    /**
     * The session start is set when a beacon event launches the screen and read by
     * doAnalyticsOperations to measure seconds until purchase; it is cleared after each purchase.
     */
    private val timestampStore by lazy { AnalyticsTimestampStore(this) }
    private val paymentOptionSelectionFacade by lazy { PaymentOptionSelectionFacade(PaymentOptionsFacade(this)) }
    /**
     * Holds the detail, payment-option and intent subscriptions so that onDestroy can drop them
     * together; the permit purchase is kept apart in acquirePermitDisposable so that a new
     * purchase can cancel only that one.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Its click passes submit to the fragment; submitButton exposes this same instance.
     */
    private val continueButton by lazy { ParkoRoundedActionButton(this) }
    private val errorHandler by lazy { ErrorHandler(this) }
    private val productFacade by lazy { ProductFacade(this) }
    private lateinit var viewModel: ProductPurchaseViewModel

    /**
     * True only when a beacon event came with the intent; it picks a close or back button and the
     * slide-out direction in finish.
     */
    private var fromMain = false

    /**
     * Set from a beacon event, and checked before the path in onCreate, so a beacon id wins when
     * both could apply.
     */
    private var beaconEventProductVariantId: String? = null
    /**
     * Read only when the intent carries no beacon event.
     */
    private var selectedProductVariantPath: String? = null
    /**
     * Null until getPaymentOptions returns.
     */
    private var paymentOptionForPermitProduct: List<PaymentOption>? = null
    private lateinit var permitProduct: PermitProduct
    private lateinit var selectedProductVariant: ProductVariant
    private var inputForm: InputForm? = null
    /**
     * Only the latest purchase subscription is kept here; executeProductPurchase disposes the
     * previous one first.
     */
    private var acquirePermitDisposable: Disposable? = null
    private var beaconEvent: BeaconEvent? = null
    private var purchaseTriggerEvent: String? = null

    /**
     * Vehicle fields saved in onSaveInstanceState and handed back to a new fragment, so entries
     * survive recreation.
     */
    private var vehicleDef: ArrayList<InputFieldDefinition>? = null
    private var hasMultiplePaymentOptions: Boolean = false
    private lateinit var variantDetailsFragment: InputFormFragment
    private lateinit var permitCategory: PermitCategory

    private lateinit var binding: ProductPurchaseBinding

    val submitButton: ParkoRoundedActionButton
        get() = continueButton

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProductPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setBackgroundDrawableResource(R.color.white)

        // The view model and its availability observer are set up before any fetch can produce a
        // result.
        configureViewModel()

        // Must run before addBackAction, because fromMain decides that button's text and icon.
        setFieldsFromExtras()
        addBackAction()

        // Both fetch paths run configureViews only after details arrive; with neither id nor path
        // the views are set up at once.
        if (hasProductVariantId()) fetchDetailsById(savedInstanceState)
        else if (hasPath()) fetchDetailsByPath(savedInstanceState)
        else configureViews(savedInstanceState)
    }

    private fun configureViewModel() {
        // ViewModelProvider returns the same view model across configuration changes, so an
        // availability request still in flight reaches the recreated screen.
        viewModel = ViewModelProvider(this, ProductPurchaseViewModel.Factory(productFacade)).get(ProductPurchaseViewModel::class.java)
        viewModel.availability.observe(this) { availability: Availability -> handleAvailability(availability) }
    }

    private fun setFieldsFromExtras() {
        if (intent != null && intent.extras != null) {
            // The presence of a beacon event decides between the beacon flow and the path flow.
            val event = intent.extras?.getSerializable(EXTRA_ENTERED_BEACON_ZONE) as BeaconEvent?
            if (event != null) {
                beaconEvent = event
                fromMain = true
                beaconEventProductVariantId = event.productVariantId
                purchaseTriggerEvent = intent.extras?.getString(EXTRA_PURCHASE_TRIGGER_EVENT)
                // Marks the session start so the purchase analytics can report the seconds since
                // this launch.
                timestampStore.setSessionStartedNow()
            } else {
                selectedProductVariantPath = intent.extras?.getString(EXTRA_PRODUCT_VARIANT_PATH)
            }
        }
    }

    private fun addBackAction() {
        val backAction = ParkoFloatingActionButton(this)
        val text = if (fromMain) getString(R.string.close) else getString(R.string.back)
        backAction.text = text
        backAction.setImageDrawable(ContextCompat.getDrawable(this, if (fromMain) R.drawable.ic_btn_close else R.drawable.ic_btn_back))
        // Goes through onBackPressed so that beacon launches get the same main-screen return as
        // the system back key.
        backAction.setClickListener { onBackPressed() }
        binding.actionContentContainer.addOrUpdateFloatingAction(backAction)
    }

    private fun hasProductVariantId(): Boolean {
        return beaconEventProductVariantId != null
    }

    private fun hasPath(): Boolean {
        return selectedProductVariantPath != null
    }

    private fun configureViews(savedInstanceState: Bundle?) {
        // The loading screen is hidden once the form is ready to be built.
        binding.loadingScreen.visibility = View.GONE
        configureToolbar()
        extractVehicleDefs(savedInstanceState)
        addVariantDetailsFragment()
        addContinueAction()
        FbAnalytics.logShowProductForm(this)
        fetchPaymentOptionForPermitProduct()
    }

    private fun fetchPaymentOptionForPermitProduct() {
        // permitProduct is set only by onProductDetailsFetched, so without fetched details no
        // options are requested.
        if (this::permitProduct.isInitialized) {
            // Observable.just(true) only triggers the chain: getPaymentOptions runs on io and the
            // list is stored on the main thread.
            val disposable = Observable.just(true)
                    .observeOn(Schedulers.io()).map { paymentOptionSelectionFacade.getPaymentOptions() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ paymentOptions: List<PaymentOption> ->
                        paymentOptionForPermitProduct = paymentOptions
                        setHasMultiplePaymentOptions()
                    }, { throwable: Throwable -> onError(throwable) })
            compositeDisposable.add(disposable)
        }
    }

    private fun fetchDetailsById(savedInstanceState: Bundle?) {
        beaconEventProductVariantId?.let {
            val detailsFacade = ProductVariantFacade(this)
            // A Maybe gives three outcomes: a triple fills the screen, an empty completion passes
            // null and ends with a toast, and an error goes to the error handler with this method
            // as the retry.
            Maybe.fromCallable { detailsFacade.fetchProductDetailsForVariant(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ triple: Triple<PermitProduct, ProductVariant, PermitCategory>? -> onProductDetailsFetched(triple, savedInstanceState) },
                            { throwable: Throwable -> onLoadingProductError(throwable) { fetchDetailsById(savedInstanceState) } },
                            { onProductDetailsFetched(null, savedInstanceState) })
                    .also { compositeDisposable.add(it) }
        }
    }

    private fun fetchDetailsByPath(savedInstanceState: Bundle?) {
        selectedProductVariantPath?.let {
            val detailsFacade = ProductVariantFacade(this)
            // Same three outcomes as fetchDetailsById, with this method as the retry action.
            Maybe.fromCallable { detailsFacade.fetchProductDetailsFromPath(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ triple: Triple<PermitProduct, ProductVariant, PermitCategory>? -> onProductDetailsFetched(triple, savedInstanceState) },
                            { throwable: Throwable -> onLoadingProductError(throwable) { fetchDetailsByPath(savedInstanceState) } },
                            { onProductDetailsFetched(null, savedInstanceState) })
                    .also { compositeDisposable.add(it) }
        }
    }

    /**
     * The triple holds product, variant and category in that order. They are stored before
     * configureViews, which reads all three.
     */
    private fun onProductDetailsFetched(triple: Triple<PermitProduct, ProductVariant, PermitCategory>?, savedInstanceState: Bundle?) {
        if (triple != null) {
            permitProduct = triple.first
            selectedProductVariant = triple.second
            permitCategory = triple.third
            configureViews(savedInstanceState)
            // The beacon welcome message is shown only when a beacon event started the screen.
            if (isBeaconAssistedPurchase) configureBeaconWelcomeMessage(this)
            fetchPaymentOptionForPermitProduct()
        } else finishWithErrorMessage()
    }

    private fun finishWithErrorMessage() {
        Toast.makeText(this, "Failed to find product!", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun onLoadingProductError(error: Throwable, action: Action) {
        // The error handler gets finish as its close action and the fetch as its retry;
        // hideProgress does nothing when the fragment does not exist yet.
        errorHandler.handleLoadingPermitPageError(error, { finish() }, action)
        hideProgress()
    }

    private fun configureToolbar() {
        // The title is set only when the category gives non-empty text, so otherwise the toolbar
        // keeps its layout title.
        if (!permitCategory.startActionText.isNullOrEmpty()) binding.toolbar.setToolbarTitle(permitCategory.startActionText)
    }

    private fun extractVehicleDefs(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Present only after recreation; on first launch vehicleDef stays null.
            vehicleDef = savedInstanceState.getSerializable(EXTRA_VEHICLE_DEFINITIONS) as ArrayList<InputFieldDefinition>?
        }
    }

    private fun addVariantDetailsFragment() {
        // A fresh fragment is built from the current definitions, and any fragment the manager
        // restored into the container is removed, so the form always reflects the newly fetched
        // variant.
        variantDetailsFragment = createVariantDetailsFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val existingFragment = supportFragmentManager.findFragmentById(R.id.product_purchase_variant_details_fragment_container)
        if (variantDetailsFragment == existingFragment) return
        if (existingFragment != null) fragmentTransaction.remove(existingFragment)
        fragmentTransaction.add(R.id.product_purchase_variant_details_fragment_container, variantDetailsFragment)
        fragmentTransaction.commit()
    }

    private fun createVariantDetailsFragment(): InputFormFragment {
        // The consent definition may be null, meaning no consent part in the form.
        return InputFormFragment.getInstance(createInputFormDefinition(), vehicleDef, createConsentFormDefinition())
    }

    private fun createInputFormDefinition(): InputFormDefinition {
        val inputFormDefinition = InputFormDefinition()
        inputFormDefinition.descriptionTitle = permitProduct.name
        inputFormDefinition.submitText = permitCategory.aquireActionText
        inputFormDefinition.description = buildDescription(selectedProductVariant)
        inputFormDefinition.fieldDefinitions = selectedProductVariant.inputFieldDefinitions
        // The price and terms go to the form along with the variant's own field definitions.
        inputFormDefinition.priceCents = selectedProductVariant.priceCents
        inputFormDefinition.termsUrl = selectedProductVariant.termsUrl
        return inputFormDefinition
    }

    private fun createConsentFormDefinition(): ConsentFormDefinition? {
        // Read even when no consent is shown.
        val serviceHourText = productFacade.locationServiceConfirmation
        var consentFormDefinition: ConsentFormDefinition? = null
        // Consent is built only when shouldShowConsent allows it for this category type, and it
        // records whether unlocking needs location.
        if (ConsentFormDefinition.shouldShowConsent(this, permitCategory.type)) {
            val locationServiceNeeded = productFacade.requireLocationForPermitUnlock()
            consentFormDefinition = ConsentFormDefinition(serviceHourText, locationServiceNeeded)
        }
        return consentFormDefinition
    }

    /**
     * Joins scope, formatted price and description, putting separators only between non-blank
     * parts. With scope "Zone A", priceCents 2500 and description "Weekdays" the result is "Zone
     * A", a newline, the price, two newlines, then "Weekdays"; with blank scope and priceCents 0
     * it is just "Weekdays" with no leading newlines.
     */
    private fun buildDescription(variant: ProductVariant): String {
        var description = StringBuilder()
        if (!variant.scope.isNullOrBlank()) description.append(variant.scope)
        val priceCents = variant.priceCents
        if (priceCents > 0) {
            if (description.isNotBlank()) description.append("\n")
            description.append(CurrencyFormatter().formatCents(priceCents, CurrencyDecimalMode.IF_NEEDED))
        }
        if (!variant.description.isNullOrBlank()) {
            if (description.isNotBlank()) description.append("\n\n")
            description.append(variant.description)
        }
        return description.toString()
    }

    /**
     * True when the variant already carries a non-empty start_date value, so availability can be
     * asked for as soon as the form is populated.
     */
    private fun shouldUpdateProductInfo(productVariant: ProductVariant): Boolean {
        val startDate = productVariant.inputFieldDefinitions.firstOrNull { it.fieldName == START_DATE_FIELD_NAME }
        return startDate?.fieldValue.isNullOrEmpty().not()
    }

    private fun addContinueAction() {
        continueButton.text = getVariantDetailsSubmitButtonText()
        continueButton.setClickListener { variantDetailsFragment.onSubmitClicked() }
        binding.actionContentContainer.addRoundedActionButton(continueButton)
    }

    private fun setHasMultiplePaymentOptions() {
        // A null list gives false and exactly one option gives false; zero or two or more options
        // give true.
        hasMultiplePaymentOptions = paymentOptionForPermitProduct != null && paymentOptionForPermitProduct!!.size != 1
        variantDetailsFragment.setHasMultiplePaymentOptions(hasMultiplePaymentOptions)
    }

    private fun getVariantDetailsSubmitButtonText(): String {
        // addContinueAction reads this before the options load, while the flag is still false, so
        // the button first shows the category's acquire text.
        return if (hasMultiplePaymentOptions) getString(R.string.action_button_text_continue)
        else permitCategory.aquireActionText
    }

    override fun onBackPressed() {
        // A beacon launch returns by opening the main screen and finishing; other launches use the
        // default back behaviour.
        if (isBeaconAssistedPurchase) {
            startMainActivity()
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // The slide direction follows the launch: from the top for beacon launches, from the left
        // otherwise.
        if (fromMain) applyFinishActivityTransitionSlidingOutFromTop(this)
        else applyFinishActivityTransitionSlidingOutFromLeft(this)
    }

    private fun startMainActivity() {
        startActivity(MainActivity.createLaunchIntent(this))
    }

    override fun onDatePickerUpdate(inputForm: InputForm, formFieldDefinition: InputFieldDefinition) {
        // Only the start_date field triggers an availability refresh.
        if (formFieldDefinition.fieldName == START_DATE_FIELD_NAME) updateOrderInfo(inputForm)
    }

    private fun updateOrderInfo(inputForm: InputForm) {
        // Progress stays visible and submit stays disabled until handleAvailability receives the
        // view model's answer.
        showProgress()
        val productVariantId = selectedProductVariant.id
        viewModel.fetchOrderInfo(productVariantId, inputForm)
    }

    private fun handleAvailability(availability: Availability) {
        hideProgress()
        // A recreated screen gets the last availability before its form exists; the new form asks again.
        if (this::variantDetailsFragment.isInitialized) variantDetailsFragment.updateAvailabilityOnDatePicker(availability)
    }

    override fun onInputFormPopulated(inputForm: InputForm) {
        // Guards against a populated form arriving before the variant details are stored.
        if (this::selectedProductVariant.isInitialized && shouldUpdateProductInfo(selectedProductVariant)) updateOrderInfo(inputForm)
    }

    override fun onValidFormSubmitted(inputForm: InputForm) {
        setInputForm(inputForm)
        showProgress()
        // A price of zero cents still goes through selection but marks that no payment is
        // required.
        val paymentRequired = selectedProductVariant.priceCents > 0
        // The selection intent is built on io; the activity is started on the main thread and
        // answers with PAYMENT_OPTION_SELECTION_REQUEST_CODE.
        val disposable = Observable.just(true)
                .observeOn(Schedulers.io())
                .map { PaymentOptionSelectionHelperActivity.createLaunchIntent(this, paymentRequired) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ startActivityForResult(it, PAYMENT_OPTION_SELECTION_REQUEST_CODE) }, {
                    onError(it)
                    // On failure the form is unlocked again so that submit can be retried.
                    hideProgress()
                })
        compositeDisposable.add(disposable)
    }

    private fun setInputForm(inputForm: InputForm) {
        this.inputForm = inputForm
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYMENT_OPTION_SELECTION_REQUEST_CODE) {
            // A cancelled selection, missing data or a screen recreated before its details are back
            // hides progress and re-enables submit, so the user can try again.
            if (resultCode == RESULT_OK && data != null && this::selectedProductVariant.isInitialized) {
                // The chosen option goes to the purchase together with the form stored in
                // onValidFormSubmitted.
                val paymentOption = PaymentOptionBundleManager.extractPaymentOption(data.extras)
                executeProductPurchase(selectedProductVariant, inputForm, paymentOption)
            } else hideProgress()
        }
    }

    private fun executeProductPurchase(selectedProductVariant: ProductVariant, inputForm: InputForm?, paymentOption: PaymentOption?) {
        // Disposing first keeps an earlier purchase's result from reaching onSuccess.
        disposePermitDisposable()
        acquirePermit(selectedProductVariant, inputForm, paymentOption)
    }

    private fun showProgress() {
        // Unguarded: callers run only after configureViews has created the fragment.
        variantDetailsFragment.showProgress()
        variantDetailsFragment.disableSubmitButton()
    }

    private fun hideProgress() {
        if (this::variantDetailsFragment.isInitialized) {
            variantDetailsFragment.hideProgress()
            variantDetailsFragment.enableSubmitButton()
        }
    }

    private fun acquirePermit(selectedProductVariant: ProductVariant, inputForm: InputForm?, paymentOption: PaymentOption?) {
        // productFacade.acquirePermit runs on io. A null return completes the Maybe empty, which
        // calls onSuccess with null; an error goes to onError.
        val acquirePermitMaybe: Maybe<Product> = Maybe.fromCallable { productFacade.acquirePermit(selectedProductVariant, inputForm, paymentOption) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        acquirePermitDisposable = acquirePermitMaybe.subscribe({ product -> onSuccess(product, selectedProductVariant) },
                { throwable: Throwable -> onError(throwable) },
                { onSuccess(null, selectedProductVariant) })
    }

    private fun disposePermitDisposable() {
        acquirePermitDisposable?.dispose()
    }

    private fun disposeIntentDisposable() {
        compositeDisposable.dispose()
    }

    /**
     * Unlocks the form before reporting, so the user can try again.
     */
    private fun onError(throwable: Throwable) {
        hideProgress()
        errorHandler.handleError(throwable as Exception)
    }

    private fun onSuccess(product: Product?, selectedProductVariant: ProductVariant) {
        // Analytics and the notification cancel run for every completion, including an empty one,
        // which then leaves the screen open.
        doAnalyticsOperations(selectedProductVariant)
        BeaconNotificationManager.cancelNotificationAndBroadcastIntent(this, selectedProductVariant.id)
        if (product == null) return
        if (product.isPermitProduct) {
            // A permit product is asserted to carry a permit.
            val permit = product.permit!!
            val permitReceipt = permit.permitReceipt
            // A confirmation dialog appears only when the receipt has both a non-empty message and
            // a non-empty title; otherwise the screen finishes at once.
            if (permitReceipt != null && !permitReceipt.permitReceiptMessage.isNullOrEmpty() && StringUtils.notEmpty(permit.permitReceipt.permitReceiptTitle)) {
                showPermitPurchaseConfirmationDialog(permit)
            } else {
                finishWithResultOk(permit)
            }
        } else if (product.isParkingProduct) {
            finishWithResultOk(product.parking)
        }
    }

    private fun doAnalyticsOperations(selectedProductVariant: ProductVariant) {
        val now = Date()
        val sessionStartedTimestamp = timestampStore.sessionStartedTimestamp
        // Milliseconds since the session start, divided down to whole seconds: a start 30500 ms
        // ago gives 30.
        val age = (now.time - sessionStartedTimestamp) / 1000
        // The price is sent in major units: 2500 cents gives 25.0.
        FbAnalytics.logDoPurchaseProduct(this, selectedProductVariant.priceCents / 100.0, age.toInt())
        // The beacon-assisted event is logged only for beacon launches and carries the beacon id,
        // product, scope, age and trigger.
        if (isBeaconAssistedPurchase) FbAnalytics.logBeaconAssistedPurchase(this, beaconEvent?.beaconId, permitProduct.name, selectedProductVariant.scope, age.toInt(), purchaseTriggerEvent)
        timestampStore.clear()
    }

    private val isBeaconAssistedPurchase: Boolean
        get() = beaconEvent != null

    private fun showPermitPurchaseConfirmationDialog(permit: AcquiredPermit) {
        val permitReceipt = permit.permitReceipt
        // The dialog cannot be cancelled, so its button is the only way to return the permit
        // result.
        DialogFactory.createSimpleDialog(this, permitReceipt!!.permitReceiptTitle, permitReceipt.permitReceiptMessage) { _, _ -> finishWithResultOk(permit) }
                .setCancelable(false).show()
    }

    private fun finishWithResultOk(permit: AcquiredPermit?) {
        // The caller receives the permit packed by PermitBundleManager, or a null permit when the
        // acquired permit is null.
        setResult(RESULT_OK, PermitBundleManager.createResultIntent(permit?.permit))
        finish()
        applyFinishActivityTransitionSlidingOutFromTop(this)
    }

    private fun finishWithResultOk(parking: Parking?) {
        // A parking result goes back in the same way, through ParkingBundleManager.
        val intent = ParkingBundleManager.createResultIntent(parking)
        setResult(RESULT_OK, intent)
        finish()
        applyFinishActivityTransitionSlidingOutFromTop(this)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Saves the fragment's vehicle fields under the key that extractVehicleDefs reads back
        // after recreation.
        if (this::variantDetailsFragment.isInitialized) outState.putSerializable(EXTRA_VEHICLE_DEFINITIONS, variantDetailsFragment.getVehicleFieldDefinition())
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the purchase subscription and the grouped fetch subscriptions are dropped, so no
        // callback reaches a destroyed screen.
        disposePermitDisposable()
        disposeIntentDisposable()
    }

    companion object {
        private const val EXTRA_ENTERED_BEACON_ZONE = "EXTRA_ENTERED_BEACON_ZONE"
        private const val EXTRA_PURCHASE_TRIGGER_EVENT = "EXTRA_PURCHASE_TRIGGER_EVENT"
        private const val EXTRA_PRODUCT_VARIANT_PATH = "EXTRA_PRODUCT_VARIANT_PATH"
        private const val EXTRA_VEHICLE_DEFINITIONS = "EXTRA_VEHICLE_DEFINITIONS"
        private const val START_DATE_FIELD_NAME = "start_date"
        /**
         * Matches the selection result in onActivityResult.
         */
        private const val PAYMENT_OPTION_SELECTION_REQUEST_CODE = 101

        /**
         * Builds the intent for a beacon launch. A null event leaves setFieldsFromExtras to look
         * for a path, which this intent does not carry.
         */
        fun createLaunchIntentFromBeaconZone(context: Context?, event: BeaconEvent?, purchaseTriggerEvent: String?): Intent {
            val intent = Intent(context, ProductPurchaseActivity::class.java)
            val extras = Bundle()
            extras.putSerializable(EXTRA_ENTERED_BEACON_ZONE, event)
            extras.putString(EXTRA_PURCHASE_TRIGGER_EVENT, purchaseTriggerEvent)
            intent.putExtras(extras)
            return intent
        }

        /**
         * Builds the intent for a launch by path; the details are then loaded with
         * fetchDetailsByPath.
         */
        fun createLaunchIntentWithPath(context: Context?, path: String?): Intent {
            val intent = Intent(context, ProductPurchaseActivity::class.java)
            val extras = Bundle()
            extras.putString(EXTRA_PRODUCT_VARIANT_PATH, path)
            intent.putExtras(extras)
            return intent
        }
    }
}
