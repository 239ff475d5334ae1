package no.evralia.cardboard.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import no.evralia.cardboard.databinding.BottomSheetListDialogBinding
import no.evralia.cardboard.main.payment.DialogCallback

/**
 * A bottom sheet holding a titled list of items with a close button; subclasses fill the list and
 * report to the listener.
 */
abstract class BottomSheetListDialogFragment<T> : BottomSheetDialogFragment() {
    /**
     * Must be assigned before the dialog reports anything; reading it unset throws.
     */
    lateinit var listener: DialogCallback<T>
    /**
     * Cleared in onDestroyView, since the fragment can outlive its view.
     */
    private var _binding: BottomSheetListDialogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; anywhere else it throws.
     */
    protected val binding: BottomSheetListDialogBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomSheetListDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
