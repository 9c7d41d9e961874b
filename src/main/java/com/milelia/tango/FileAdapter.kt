/*
 * Shows a list of file paths in a RecyclerView, with an ad row after every two files and a single
 * empty-state row when the list is empty. Layout ids double as view types, so onCreateViewHolder
 * inflates whatever type it is given. Adapter positions map to list indices by subtracting
 * position / 3. Deleting a row removes its path and shows an undo snackbar. The path is reported
 * to the dismiss listener only if undo was not pressed.
 */
package com.milelia.tango

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.io.File

class FileAdapter(private val list: ArrayList<String>) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var listener: OnItemClickListener? = null
	private var listenerDismissed: OnSnackBarDismissed? = null

	/**
	 * Each layout resource id serves as its own view type, so the three types are distinct.
	 */
	private val adType: Int = R.layout.add_view_card
	private val fileType: Int = R.layout.file_model
	private val emptyType: Int = R.layout.empty_view
	private var mRecentlyDeletedItem: String = ""
	private var mRecentlyDeletedItemPosition: Int = 0
	private var isFromUndo: Boolean = false

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

		val view: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

		return when (viewType) {
			adType -> NativeHolder(view)
			fileType -> FileHolder(view, listener)
			emptyType -> EmptyHolder(view)
			else -> throw Exception("")
		}
	}

	/**
	 * For 5 files this gives 5 + 4 / 2 = 7 rows: files at 0, 1, 3, 4 and 6, and ads at 2 and 5. An
	 * empty list gives one empty-state row.
	 */
	override fun getItemCount(): Int {
		// every third row is an ad, i.e. one ad after each pair of files
		return if (list.size > 0) list.size + ((list.size - 1) / 2) else 1
	}

	fun setOnItemClickListener(listener: OnItemClickListener) {
		this.listener = listener
	}

	fun setOnSnackBarDismissListener(listener: OnSnackBarDismissed) {
		listenerDismissed = listener
	}

	override fun getItemViewType(position: Int): Int {
		return when {
			list.size == 0 -> {
				emptyType
			}
			(position % 3) == 2 -> {
				adType
			}
			else -> {
				fileType
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (getItemViewType(position) == fileType) {
			// Each ad row before this position shifts the index by one. For example, position 4
			// maps to 4 - 1 = 3, the fourth path.
			val path = list[position - (position / 3)]
			holder.itemView.let { itemView ->
				val file = File(path)
				itemView.findViewById<TextView>(R.id.title).text = file.name
			}
		}
	}

	class NativeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val nativeAd: TemplateView = itemView.findViewById(R.id.cardNative)

		init {
			initNativeAd(itemView.context, nativeAd)
		}
	}

	class FileHolder(itemView: View, listener: OnItemClickListener?) :
		RecyclerView.ViewHolder(itemView) {
		init {
			itemView.setOnClickListener {
				// Uses the same mapping as onBindViewHolder, so the listener receives the list
				// index, not the adapter position.
				listener?.onItemClick(adapterPosition - (adapterPosition / 3))
			}
		}
	}

	class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		init {
			itemView.findViewById<LottieAnimationView>(R.id.lottie).setAnimation(R.raw.empty)
		}
	}

	interface OnItemClickListener {
		fun onItemClick(pos: Int)
	}

	interface OnSnackBarDismissed {
		fun onDismiss(item: String)
	}

	/**
	 * position indexes list directly and is also the row passed to notifyItemRemoved.
	 */
	fun deleteItem(position: Int, holder: RecyclerView.ViewHolder) {
		mRecentlyDeletedItem = list[position]
		mRecentlyDeletedItemPosition = position
		list.removeAt(position)
		notifyItemRemoved(position)
		notifyDataSetChanged()
		showUndoSnackbar(mRecentlyDeletedItem, mRecentlyDeletedItemPosition, holder)
	}

	private fun showUndoSnackbar(item: String, pos: Int, holder: RecyclerView.ViewHolder) {
		val snackbar = Snackbar.make(
			holder.itemView,
			R.string.snack_bar_text,
			Snackbar.LENGTH_LONG
		)
		snackbar.setAction(R.string.snack_bar_undo, object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Re-inserts the path at the index it was removed from; both values are captured
				// in this closure.
				undoDelete(item, pos)
			}
		})
		snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
			@SuppressLint("WrongConstant")
			override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
				// After Undo, isFromUndo keeps onDismiss from firing, and onShown clears the flag
				// for the next snackbar. onDismiss gets this snackbar's own deleted path.
				if (!isFromUndo) {
					if (listenerDismissed != null) {
						listenerDismissed?.onDismiss(item)
					}
				}
			}

			override fun onShown(transientBottomBar: Snackbar?) {
				super.onShown(transientBottomBar)
				isFromUndo = false
			}
		})
		snackbar.show()
	}

	private fun undoDelete(item: String, pos: Int) {
		notifyDataSetChanged()
		list.add(pos, item)
		notifyItemInserted(pos)
		// Set after the insert, so the pending onDismissed of this snackbar skips onDismiss.
		isFromUndo = true
	}
}
