package com.rensabex.xwin.gateway;

import androidx.fragment.app.Fragment;

public class GatewayRaveSDK extends Fragment {
}
