package com.rensabex.xwin.user;

import androidx.fragment.app.Fragment;

public class Login extends Fragment {
}
