package com.obmeren.app.mine

import androidx.fragment.app.Fragment
import com.lf.scan.lightpickup.R

/** Fourth main tab ("mine"): shows its layout. */
class TabFourFragment : Fragment(R.layout.fragment_tab_four)
