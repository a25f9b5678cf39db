/*
 * Shows a dialog that asks the server for all producers, keeps only those with enable == 1, and
 * lists them in a RecyclerView where each tap adds or removes that producer from
 * selectedProducers. The request is queued through RecyclerView.post from onCreate, and the
 * adapter and click listener are built only inside the success callback. Both the adapter's
 * binding and the click handler read the shared producers and selectedProducers lists. The commit
 * button refuses an empty selection and otherwise passes the selection to sendResult under the key
 * "selectProducerList" before dismissing.
 */
package com.torvovan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovan.bake.R
import com.torvovan.http.ApiCallback
import com.torvovan.http.ApiUrls
import com.torvovan.http.HttpClient
import com.torvovan.log.ToastUtil
import com.torvovan.util.GsonProvider
import com.torvovan.util.ListUtils
import com.torvovan.mo.JsonData
import com.torvovan.mo.Producer
import com.torvovan.common.adapter.ItemListAdapter
import com.torvovan.common.adapter.holder.ItemViewHolder
import com.torvovan.view.dialog.BaseDialog

class ProducerSelectDialog(context: Context) : BaseDialog(context, R.style.customerDialog) {
    /**
     * Replaced by the filtered server list on success. Adapter positions index into this list.
     */
    var producers: ArrayList<Producer> = arrayListOf()
    /**
     * Each producer appears here at most once, because a tap removes a producer that is already
     * present instead of adding it again. Membership is tested with Producer's equals.
     */
    val selectedProducers: ArrayList<Producer> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_producer)
        initWindow(this)
        // Runs the request from the view's message queue on the UI thread rather than directly in
        // onCreate.
        findViewById<RecyclerView>(R.id.producer_rv).post {
            showLoading(mContext.getString(R.string.get_producer_ing))
            HttpClient.post(ApiUrls.getAreaDomainUrl("pos/v1/producer/queryAllProducer"), null, object : ApiCallback(this@ProducerSelectDialog.mContext) {
                override fun onSuccess(jsonData: JsonData) {
                    val producerList = GsonProvider.getGson().fromJson<List<Producer>>(jsonData.jsonDataStr, ProducerListToken().type)
                    hideLoading()
                    // When the parsed list does not pass this check, no adapter is set and the
                    // list stays empty.
                    if (ListUtils.isNotEmpty(producerList)) {
                        // Disabled producers are dropped before display. For example, three
                        // producers with enable values 1, 0 and 1 leave two rows.
                        this@ProducerSelectDialog.producers = producerList.filter { it.enable == 1 }.toCollection(ArrayList())
                        findViewById<RecyclerView>(R.id.producer_rv).layoutManager = LinearLayoutManager(this@ProducerSelectDialog.mContext)
                        val adapter = object : ItemListAdapter<Producer>(this@ProducerSelectDialog.mContext, this@ProducerSelectDialog.producers, R.layout.item_select_producer) {
                            override fun bindViewHolder(holder: ItemViewHolder, producer: Producer, position: Int) {
                                holder.setText(R.id.name_tv, producer.name)
                                holder.setText(R.id.number_tv, producer.number)
                                // Row highlighting is recomputed from selectedProducers on every
                                // bind, not stored in the view.
                                holder.itemView.isActivated = this@ProducerSelectDialog.selectedProducers.contains(producer)
                            }
                        }
                        adapter.setOnItemClickListener(object: ItemListAdapter.OnItemClickListener{
                            override fun onItemClick(v: View, vh: ItemViewHolder, pos: Int) {
                                // Reads from the same list the adapter was built with, so pos maps
                                // to the tapped row.
                                val producer = this@ProducerSelectDialog.producers[pos]
                                if (this@ProducerSelectDialog.selectedProducers.contains(producer)) {
                                    this@ProducerSelectDialog.selectedProducers.remove(producer)
                                } else {
                                    this@ProducerSelectDialog.selectedProducers.add(producer)
                                }
                                // Refreshes the rows so their activated state follows the toggle.
                                adapter.notifyDataChanged()
                            }

                        })
                        findViewById<RecyclerView>(R.id.producer_rv).adapter = adapter
                    }
                }
            })
        }
        // INVISIBLE hides the checkbox but keeps its layout space.
        findViewById<CheckBox>(R.id.checkbox).visibility = View.INVISIBLE
        findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.commit_btn).setOnClickListener {
            // An empty selection shows a toast, and the dialog stays open.
            if (selectedProducers.isEmpty()) {
                ToastUtil.showToastRes(this@ProducerSelectDialog.mContext, R.string.please_select_producer)
                return@setOnClickListener
            }
            sendResult(Intent().putExtra("selectProducerList", selectedProducers))
            dismiss()
        }
    }

    companion object {
        fun create(context: Context) : ProducerSelectDialog {
            return ProducerSelectDialog(context)
        }
    }
}
