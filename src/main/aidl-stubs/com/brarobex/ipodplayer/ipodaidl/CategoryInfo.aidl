package com.brarobex.ipodplayer.ipodaidl;

parcelable CategoryInfo;
