/*
 * Lists checklist results: it wires a RecyclerView to ChecklistAdapter, feeds the adapter from
 * ChecklistViewModel's LiveData, and starts a check run on every onCreate.
 */
package com.solsaren.poweredby.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R

internal class PoweredByChecklistActivity : AppCompatActivity(R.layout.activity_powered_by_checklist) {

    /**
     * ViewModelProvider returns the same instance across configuration changes, and the default
     * factory can build it because it is an AndroidViewModel.
     */
    private val viewModel: ChecklistViewModel by lazy { ViewModelProvider(this).get(ChecklistViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate because the constructor's layout is inflated there and must
        // pick up this theme.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        initializeChecklist()
    }

    private fun initializeChecklist() {
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.checklistRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@PoweredByChecklistActivity)
            itemAnimator = DefaultItemAnimator()
            val checklistAdapter = ChecklistAdapter()
            adapter = checklistAdapter

            // The activity is the lifecycle owner, so updates stop once it is destroyed.
            viewModel.checks.observe(this@PoweredByChecklistActivity, Observer { checks ->
                checklistAdapter.update(checks)
            })
        }

        viewModel.runChecks()
    }
}
