/*
 * Information screen that shows a title and a list of seven conferencing and chat apps with their
 * icons. The list data is a fixed property filled at construction. A RecyclerView.Adapter serves
 * this list, creating a VH per row, and VH.load puts each entry's icon and name into an
 * i_store_info row. Because it extends DryMainActivity, the screen is kept on and the record-audio
 * flag is refreshed on create.
 */
package com.lenovo.lcui.translator.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.base.view.SmartVH
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.translator.R

class StoreInfoActivity: DryMainActivity() {

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.a_storeinfo)
                initView()
        }


        private fun initView(){
                findViewById<RelativeLayout>(R.id.rl_a_store_notice_back).setOnClickListener { finish() }
                // app_name is passed twice because store_notice_title takes two format arguments.
                findViewById<TextView>(R.id.tv_a_store_notice_title).text = resources.getString(R.string.store_notice_title, resources.getString(R.string.app_name), resources.getString(R.string.app_name))
                findViewById<RecyclerView>(R.id.rv_a_store_notice_content).invoke {
                        layoutManager = LinearLayoutManager(this@StoreInfoActivity)
                        adapter = _adapter
                }
                // Property initializers run before onCreate, so _data and _adapter are already
                // filled when this refresh is posted.
                _adapter.notifyDataSetChanged()
        }

        /**
         * Row holder bound to the i_store_info layout.
         */
        class VH(parent: ViewGroup) : SmartVH<AppIcon>(parent, R.layout.i_store_info) {

                override fun load(data: AppIcon) {
                        itemView.findViewById<ImageView>(R.id.img_i_store_info_icon).setImageResource(data.iconResId)
                        itemView.findViewById<TextView>(R.id.tv_i_store_info).text = data.appName
                }

        }

        /**
         * One list row: a drawable resource id and the display name.
         */
        data class AppIcon(val iconResId: Int, val appName: String)

        /**
         * Insertion order is display order; seven entries, so the list shows seven rows.
         */
        private val _data = ArrayList<AppIcon>().apply {
                add(AppIcon(R.drawable.ic_app_googlemeet, "Google Meet"))
                add(AppIcon(R.drawable.ic_app_skype, "Skype"))
                add(AppIcon(R.drawable.ic_app_skype_bu, "Skype For Business"))
                add(AppIcon(R.drawable.ic_app_teams, "Teams"))
                add(AppIcon(R.drawable.ic_app_wechat, "WeChat"))
                add(AppIcon(R.drawable.ic_app_whatsapp, "WhatsApp Business"))
                add(AppIcon(R.drawable.ic_app_zoom, "Zoom"))
        }

        /**
         * getItemCount returns 7 from _data, and onBindViewHolder binds position 0 to 6 to the
         * matching entry.
         */
        private val _adapter = object : RecyclerView.Adapter<VH>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(parent)

                override fun getItemCount(): Int = _data.size

                override fun onBindViewHolder(holder: VH, position: Int) = holder.load(_data[position])

        }
}
