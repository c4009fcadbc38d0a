package com.obmeren.app.select

import androidx.fragment.app.Fragment
import com.lf.scan.lightpickup.R

/** Third main tab: shows its layout. */
class TabThreeFragment : Fragment(R.layout.fragment_tab_three)
