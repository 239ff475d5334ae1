/*
 * Fetches order availability for a product variant and its form input on the IO dispatcher and
 * exposes it as LiveData. Each new fetch cancels the previous one, so only the latest request's
 * result is published.
 */
package no.evralia.cardboard.main.product.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import no.evralia.cardboard.input.InputForm
import no.evralia.cardboard.main.product.comm.ProductFacade
import no.evralia.cardboard.permit.domain.Availability

class ProductPurchaseViewModel (
    private val productFacade: ProductFacade
) : ViewModel() {

    private val _availability = MutableLiveData<Availability>()
    val availability: LiveData<Availability> = _availability
    /**
     * The in-flight fetch, or null before the first call; kept so the next call can cancel it.
     */
    private var orderInfoJob: Job? = null

    fun fetchOrderInfo(productVariantId: String, inputForm: InputForm) {
        orderInfoJob?.cancel()
        orderInfoJob = viewModelScope.launch(Dispatchers.IO) {
            val availability = productFacade.fetchOrderInfo(productVariantId, inputForm)
            // A newer fetch cancels this one, which then stops here, so an earlier result can't
            // overwrite the latest input's.
            ensureActive()
            // postValue is used because this runs on an IO thread, where setValue would throw.
            _availability.postValue(availability)
        }
    }

    class Factory(private val productFacade: ProductFacade) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory always builds a ProductPurchaseViewModel
            // whatever type is asked for.
            return ProductPurchaseViewModel(productFacade) as T
        }
    }
}
