/*
 * Each DeviceAndHistory becomes a row with plate, model, local last report and an optional alert
 * line. The row's click carries the device id into DeviceMapActivity. DIFF lets submitList update
 * only the rows that changed between lists.
 */
package br.com.zenmetor.devices.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.R
import br.com.zenmetor.common.database.device.DeviceAndHistory
import br.com.zenmetor.devices.map.DeviceMapActivity

/**
 * Lists devices with an alert of theirs, for the devices list and the alert history; a tap opens
 * the device's map.
 */
class DeviceListAdapter : ListAdapter<DeviceAndHistory, DeviceListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * Destructuring uses DeviceAndHistory's data class components: device, then history.
         */
        val (device, history) = getItem(position)
        val view = holder.itemView
        view.findViewById<TextView>(R.id.plate).text = device.plate
        view.findViewById<TextView>(R.id.model).text = device.model
        view.findViewById<TextView>(R.id.lastReport).text =
            view.context.getString(R.string.device_last_report, device.localLastReport ?: "-")
        view.findViewById<TextView>(R.id.alert).run {
            // Visibility is set on every bind because a recycled row may still show another
            // device's alert.
            visibility = if (history == null) View.GONE else View.VISIBLE
            text = history?.let { "${it.date}  ${it.title}: ${it.text}" }
        }
        view.setOnClickListener {
            it.context.startActivity(DeviceMapActivity.newIntent(it.context, device.id))
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<DeviceAndHistory>() {
            // The history id is part of identity because one device appears once per alert in the
            // history list. In the devices list, a new latest alert makes the row a new item.
            override fun areItemsTheSame(oldItem: DeviceAndHistory, newItem: DeviceAndHistory) =
                oldItem.device.id == newItem.device.id && oldItem.history?.id == newItem.history?.id

            // Data class equality compares every Device and DeviceHistory field, so any change
            // from a sync rebinds the row.
            override fun areContentsTheSame(oldItem: DeviceAndHistory, newItem: DeviceAndHistory) = oldItem == newItem
        }
    }
}
