/*
 * Renders poll options as rows with a question label, an answer label, a radio-style check icon
 * and a progress bar with a percentage. The percentage is computed on each bind from two numeric
 * strings on the PollVote. Row taps go to the OnItemClickListener with the row's position, so
 * whichever object owns that listener decides what selecting an option does.
 */
package com.news.vigilnews.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.news.vigilnews.R
import com.news.vigilnews.listener.OnItemClickListener
import com.news.vigilnews.models.PollVote
import com.news.vigilnews.utils.Utils

class PollDetailAdapter(var c: Context, var list: List<PollVote>,var itemClickListener: OnItemClickListener) : RecyclerView.Adapter<PollDetailAdapter.PollVwHldr>() {

    var utils = Utils(c)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollVwHldr {
        var view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_poll_detail, parent, false)
        return PollVwHldr(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PollVwHldr, position: Int) {
        var item: PollVote = list.get(position)

        holder.tvQues.setText(item.ques.second)

        // prcnt stays 0.0 when either string is empty or parsing throws, so such rows show 0% and
        // an empty bar.
        var prcnt = 0.0
        // A null ans, or a null second inside it, becomes an empty string. That same string is
        // both the numerator below and the text shown in tvAns.
        val ans = item.ans?.second?:""
        val total_ans = item.total_ans
        if (ans.isNotEmpty() && total_ans.isNotEmpty()){
            try {
                val totalAnsDouble: Double = total_ans.toDouble()
                val ansDouble: Double = ans.toDouble()
                // With ans "3" and total_ans "12", the result is 3/12*100 = 25.0. With "2" and "3"
                // it is 66.66, which toInt below truncates to 66 for both the bar and the label.
                prcnt = (ansDouble/totalAnsDouble)*100.0
            }catch (e:Exception){
                // A non-numeric string throws before the assignment, so prcnt keeps 0.0 and the
                // failure is only logged.
                e.printStackTrace()
            }
        }

        holder.progress.setProgress(prcnt.toInt())
        holder.tvPrcnt.setText("${prcnt.toInt()}%")

        // The icon follows item.checked only when the row is rebound, so changing checked needs a
        // notify call before the row redraws.
        holder.ivChecked.setImageDrawable(ContextCompat.getDrawable(c,
            if (item.checked) R.drawable.ic_radio_button_checked_black_24dp else R.drawable.ic_radio_button_unchecked_black_24dp))

        holder.tvAns.setText(ans)

        holder.llParent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // position is captured at bind time. After inserts or removals without a rebind,
                // the listener receives the index the row had when it was bound.
                itemClickListener.onItemClicked(position)
            }

        })
    }


    class PollVwHldr(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llParent: LinearLayout = itemView.findViewById(R.id.llParent)
        var tvQues: TextView = itemView.findViewById(R.id.tvQues)
        var progress: ProgressBar = itemView.findViewById(R.id.progress)
        var tvPrcnt: TextView = itemView.findViewById(R.id.tvPrcnt)
        var ivChecked: ImageView = itemView.findViewById(R.id.ivChecked)
        var tvAns: TextView = itemView.findViewById(R.id.tvAns)
    }
}
