// 外部脚本：两个函数
function twice(n) {
	return n * 2;
}
