/*
 * Publishes to fileNames the three-entry label list when isAgain is 0, or otherwise the single
 * entry at index contentType.
 */
package com.norvalin.docscan

fun PhotoViewModel.getFunctionData(isAgain:Int,contentType:Int){
    var fileNames = mutableListOf<String>()
    if (isAgain==0){
        fileNames = mutableListOf<String>("文件扫描","","文字识别")
    }else{
        // A contentType outside 0 to 2 leaves the list empty, so observers receive an empty list.
        when(contentType){
            0-> fileNames = mutableListOf<String>("文件扫描")
            1-> fileNames = mutableListOf<String>("")
            2-> fileNames = mutableListOf<String>("文字识别")
        }
    }

    this.fileNames.value = fileNames

}
