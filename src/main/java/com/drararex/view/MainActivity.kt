/*
 * Hosts three tab screens in one container. Each bottom-navigation selection replaces the
 * container with a new Home, Tickets or Profile fragment, and a first launch shows Home.
 */
package com.drararex.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import com.drararex.R
import com.drararex.view.fragments.TicketsFragment
import com.drararex.view.fragments.UserProfileFragment

import drararex.com.newayatickets.view.fragments.HomeFragment

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: the bottom navigation switches between Home, Tickets and Profile.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> loadFragment(HomeFragment())
                R.id.navigation_tickets -> loadFragment(TicketsFragment())
                R.id.navigation_profile -> loadFragment(UserProfileFragment())
            }
            // Returning true for every id marks the tapped item as selected.
            true
        }

        // On recreation the fragment manager restores the fragment that was showing, so Home is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            loadFragment(HomeFragment())
        }
    }

    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }
}
