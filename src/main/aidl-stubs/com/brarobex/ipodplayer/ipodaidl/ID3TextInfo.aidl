package com.brarobex.ipodplayer.ipodaidl;

parcelable ID3TextInfo;
