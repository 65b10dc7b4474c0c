package com.wellevel.mpost.alime;
