/*
 * Replaces photoDaoBeans with the repository's file list once the suspending query returns.
 */
package com.norvalin.docscan

/**
 * 获取数据库列表
 */
 suspend fun PhotoViewModel.queryFileList()
 {
    photoDaoBeans.value = cameraRepository.queryFileList()
 }
